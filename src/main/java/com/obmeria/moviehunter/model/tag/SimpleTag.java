/*
 * Parses a tag's id and name from JSON and accepts the entry only when both are non-empty; it
 * reads no other field.
 */
package com.obmeria.moviehunter.model.tag;

import android.content.Context;
import android.text.TextUtils;

import com.taldatec.cardx.vo.CardVo;
import com.taldatec.common.json.DataObject;

public class SimpleTag extends CardVo {
	public String tagId;
	public String tagName;
	@Override
	public boolean onParseJson(Context context, DataObject json) {
		tagId = json.getString("tag_id");
		tagName = json.getString("tag_name");
		return !TextUtils.isEmpty(tagId) && !TextUtils.isEmpty(tagName);
	}
}
