/*
 * A search item fixed to type 2, carrying a timestamp and a count, and keyed by its name through
 * getKeyword.
 */
package com.obmeria.moviehunter.search.suggest;

import com.taldatec.common.storage.model.Keyed;

public class HistoryItem extends SearchItem implements Keyed {

    public long timestamp;
    public int count;

    public HistoryItem() {
        this.type = 2;
    }

    @Override
    public String getKeyword() {
        return name;
    }
}
