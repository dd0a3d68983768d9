/*
 * Accepts only a "data" array of exactly four entries that all parse as TagItems, ranked 1 to 4 by
 * position.
 */
package com.obmeria.moviehunter.model.tag;

import android.content.Context;

import com.taldatec.cardx.vo.CardVo;
import com.taldatec.common.json.ArrayAccessor;
import com.taldatec.common.json.DataObject;

import java.util.ArrayList;
import java.util.List;

public class TagList extends CardVo {
	public List<TagItem> items;
	@Override
	public boolean onParseJson(Context context, DataObject json) {
		ArrayAccessor list = json.getArray("data");
		boolean valid = false;
		if (list == null || list.length() != 4) {
			return valid;
		}
		items = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			DataObject data = list.getObject(i);
			TagItem ti = new TagItem();
			valid = ti.onParseJson(context, data);
			if (valid) {
				ti.rank = i + 1;
				items.add(ti);
			}
		}
		// A failed entry is skipped but its rank is not reused: if entry 3 fails, ranks 1, 2 and 4
		// remain and the result is false.
		valid = items.size() == 4;
		return valid;
	}
}
