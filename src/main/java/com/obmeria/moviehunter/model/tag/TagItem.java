/*
 * Parses one tag with an image. artworks goes through ServerConfig.toImageUrl before the emptiness
 * check, and all three strings must be non-empty. rank is not parsed; TagList sets it.
 */
package com.obmeria.moviehunter.model.tag;

import android.content.Context;
import android.text.TextUtils;

import com.taldatec.cardx.vo.CardVo;
import com.taldatec.common.json.DataObject;
import com.obmeria.moviehunter.common.config.ServerConfig;

public class TagItem extends CardVo {
	public int rank;
	public String tagId;
	public String artworks;
	public String tagName;
	@Override
	public boolean onParseJson(Context context, DataObject json) {
		tagId = json.getString("tag_id");
		artworks = ServerConfig.toImageUrl(json.getString("artworks"));
		tagName = json.getString("tag_name");
		return !TextUtils.isEmpty(tagId) && !TextUtils.isEmpty(artworks) && !TextUtils.isEmpty(tagName);
	}
}
