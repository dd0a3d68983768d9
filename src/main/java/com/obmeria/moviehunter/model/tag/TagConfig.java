/*
 * Parsing accepts any JSON and reads nothing, so subtype stays 2, maxCount stays -1 and title
 * stays null.
 */
package com.obmeria.moviehunter.model.tag;

import android.content.Context;

import com.taldatec.cardx.vo.CardVo;
import com.taldatec.common.json.DataObject;

public class TagConfig extends CardVo {
	public int subtype = 2;
	public String title;
	public int maxCount = -1;
	@Override
	public boolean onParseJson(Context context, DataObject json) {
		return true;
	}
}
