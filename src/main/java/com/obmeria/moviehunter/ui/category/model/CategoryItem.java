/*
 * A tag parsed from category JSON, stamped with type 2 only when the inherited parsing succeeds.
 */
package com.obmeria.moviehunter.ui.category.model;

import android.content.Context;

import com.taldatec.common.json.DataObject;
import com.obmeria.moviehunter.model.tag.TagItem;

public class CategoryItem extends TagItem {

    @Override
    public boolean onParseJson(Context context, DataObject json) {
        boolean success = super.onParseJson(context, json);
        if (success) {
            type = 2;
        }
        return success;
    }
}
