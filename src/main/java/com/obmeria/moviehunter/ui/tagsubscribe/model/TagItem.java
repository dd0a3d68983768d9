/*
 * One tag read from a JSON object, with its numeric id and display name.
 */
package com.obmeria.moviehunter.ui.tagsubscribe.model;

import com.taldatec.common.json.DataObject;

public class TagItem {
    public int id;
    public String name;

    public boolean parse(DataObject jsonObject) {
        id = jsonObject.getIntOr("tag_id", -1);
        name = jsonObject.getString("tag_name");

        // A missing tag_id falls back to -1, so false here tells the caller to drop the item.
        return id != -1;
    }

    @Override
    public String toString() {
        // Concatenation prints "null" rather than failing when name is unset.
        return "" + name;
    }
}
