/*
 * Extends the library network data source so that every non-null load or pull config carries a
 * referer header from LogHeaders, and creates the header map when it is absent. Responses are
 * parsed by PagingCardListParser. After each load or pull, both loadParams and pullParams take the
 * response's config, so the next request of either kind starts from it. addItemAt and addTags turn
 * a CardVo into a card through the converter registry and insert or append it.
 */
package com.obmeria.moviehunter.cardcatalog.source;

import android.content.Context;
import android.util.Log;

import com.taldatec.cardx.model.CardModel;
import com.taldatec.cardx.parse.CardListParser;
import com.taldatec.cardx.result.CardResponse;
import com.taldatec.cardx.vo.CardVo;
import com.taldatec.common.release.ReleaseRegistry;
import com.taldatec.converter.CardConverter;
import com.obmeria.moviehunter.common.config.LogHeaders;

import java.util.HashMap;

public class NetworkDataSource extends com.taldatec.datasource.NetworkDataSource {

	public NetworkDataSource(Context context, ReleaseRegistry registry) {
		super(context, registry);
	}
	
	@Override
	public void setLoadConfig(RequestConfig config) {
		// A null config is passed on to super unchanged.
		if (config != null) {
			if (config.headers == null) {
				config.headers = new HashMap<String, String>();
			}
			LogHeaders.addReferer(config.headers);
		}
		super.setLoadConfig(config);
	}
	
	@Override
	public void setPullConfig(RequestConfig config) {
		// Same header handling as setLoadConfig, applied to pull requests.
		if (config != null) {
			if (config.headers == null) {
				config.headers = new HashMap<String, String>();
			}
			LogHeaders.addReferer(config.headers);
		}
		super.setPullConfig(config);
	}
	
	@Override
	protected CardListParser createRequest() {
		return new PagingCardListParser();
	}
	
	@Override
	protected void applyLoadResult(CardResponse result, int code) {
		loadParams = result.config;
		pullParams = result.config;
	}

	@Override
	protected void applyPullResult(CardResponse result, int code) {
		loadParams = result.config;
		pullParams = result.config;
	}
	
	
	/**
	 * Converts the item into a card and inserts it at the given position,
	 * or appends it when the position is negative.
	 */
	public boolean addItemAt(int position, CardVo item) {
		boolean added = false;
		if (item != null) {
			// The lookup is by item.type. If no converter exists or convert returns null, nothing
			// is added and false is returned, with a log only in debug mode.
			CardConverter converter = converterRegistry.getConverter(item.type);
			CardModel card = null;
			if (converter == null) {
				if (debug) {
					Log.w("NetworkDataSource", "NO converter for ov: " + item);
				}
			} else  {
				card = converter.convert(item);
			}
			
			if (card != null) {
				if (debug) {
					Log.i("NetworkDataSource", "添加卡片:" + card.getClass().getSimpleName());
				}
				if (position >= 0) {
					added = addAt(card, false, position);
				} else {
					added = add(card, false);
				}
			} else {
				if (debug) {
					Log.e("NetworkDataSource", "convert failed: " + item);
				}
			}
		}
		return added;
	}
	
	public boolean addTags(CardVo model) {
		// Passes -1, so a converted card is always appended, never inserted.
		return addItemAt(-1, model);
	}
}
