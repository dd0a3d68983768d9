/*
 * Turns a "data" array of tag names into suggestion TagItems of type 4. subtype decides how each
 * item's label id and colours are set. The section is valid only when at least one entry survives.
 */
package com.obmeria.moviehunter.model.tag;

import android.content.Context;
import android.text.TextUtils;

import com.taldatec.cardx.vo.CardVo;
import com.taldatec.common.json.ArrayAccessor;
import com.taldatec.common.json.DataObject;
import com.obmeria.moviehunter.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签列表
 */
public class TagSection extends CardVo {
	public int subtype = 0;
	public String title;
	public List<com.obmeria.moviehunter.search.suggest.TagItem> tags;

	/**
	 * Cycles through five colours by index % 5: index 7 gives 2 and so tag_color_3, while
	 * multiples of 5 keep tag_color_1.
	 */
	private int colorForIndex(int index) {
		int colorId = R.color.tag_color_1;
		switch (index % 5) {
		case 1:
			colorId = R.color.tag_color_2;
			break;
		case 2:
			colorId = R.color.tag_color_3;
			break;
		case 3:
			colorId = R.color.tag_color_4;
			break;
		case 4:
			colorId = R.color.tag_color_5;
			break;
		}
		return colorId;
	}

	@Override
	public boolean onParseJson(Context context, DataObject json) {
		ArrayAccessor list = json.getArray("data");
		// subtype is set before the array check, so it changes even when parsing then fails.
		subtype = json.getIntOr("subtype", 1);
		if (list == null || list.length() <= 0) {
			return false;
		}
		int size = list.length();
		tags = new ArrayList<>();
		for (int i = 0; i < size; i++) {
			DataObject data = list.getObject(i);
			String tagName = data.getString("tag_name");
			if (TextUtils.isEmpty(tagName)) {
				continue;
			}
			com.obmeria.moviehunter.search.suggest.TagItem ti = new com.obmeria.moviehunter.search.suggest.TagItem();
			ti.name = tagName;
			ti.type = 4;
			// For subtype 2, labelId carries the tag id, and entries without one are dropped.
			if (subtype == 2) {
				String tagId = data.getString("tag_id");
				if (TextUtils.isEmpty(tagId)) {
					continue;
				}
				ti.labelId = tagId;
			} else if (subtype == 1) {
				// Colours follow the entry's position in the JSON, counting skipped entries, not
				// its position in tags.
				ti.backgroundColorRes = colorForIndex(i);
				ti.textColorRes = R.color.white;
				ti.labelId = tagName;
			}
			// Any other subtype leaves labelId and the colours unset.
			tags.add(ti);
		}
		if (tags.isEmpty()) {
			return false;
		}
		title = json.getString("title");
		return true;
	}
}
