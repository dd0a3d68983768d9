/*
 * A basic search entry with a name, a source and an integer type, which subclasses fix in their
 * constructors.
 */
package com.obmeria.moviehunter.search.suggest;

import android.text.TextUtils;

import com.taldatec.common.json.DataObject;

public class SearchItem implements TypedItem {

    public String name;
    public String from;
    public int type = 0;

    public SearchItem() {
    }

    public static SearchItem parse(DataObject obj, int type) {
        SearchItem item = new SearchItem();

        item.name = obj.getString("name");
        item.type = type;

        // getText turns a null name into an empty string, so an absent or empty name makes parse
        // return null.
        return !TextUtils.isEmpty(item.getText()) ? item : null;
    }

    @Override
    public int getType() {
        return type;
    }

    public String getText() {
        return TextUtils.isEmpty(name) ? "" : name;
    }

    public String getFrom() {
        return from;
    }
}
