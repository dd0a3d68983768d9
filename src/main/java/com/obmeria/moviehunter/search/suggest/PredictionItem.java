/*
 * A search item of type 3; bind sets its name and reports whether that name is non-empty.
 */
package com.obmeria.moviehunter.search.suggest;

import android.text.TextUtils;

public class PredictionItem extends SearchItem {

    public PredictionItem() {
        this.type = 3;
    }

    public boolean bind(String name) {
        this.name = name;
        this.type = 3;
        return !TextUtils.isEmpty(this.name);
    }
}
