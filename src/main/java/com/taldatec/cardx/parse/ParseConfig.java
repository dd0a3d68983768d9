/*
 * Options shared by the list parser, the card parser and every parsed CardVo, plus a lookup of
 * filters by card type.
 */
package com.taldatec.cardx.parse;

import android.util.SparseArray;

public class ParseConfig {
    public boolean parseAll;
    public boolean cacheEnabled = true;
    public boolean strict;

    private final SparseArray<ParseFilter> filters = new SparseArray<ParseFilter>();

    public ParseFilter getFilter(int type) {
        // Returns null when no filter is registered for the type; the caller then keeps the card.
        return filters.get(type);
    }


}
