/*
 * Holds the search items parsed from a rolling_word array, each one given type 1.
 */
package com.obmeria.moviehunter.search.suggest;

import com.taldatec.common.json.ArrayAccessor;
import com.taldatec.common.json.DataObject;

import java.util.ArrayList;
import java.util.List;

public class RollingWords {

    public List<SearchItem> items = new ArrayList<SearchItem>();

    public RollingWords() {
    }

    /**
     * Returns null rather than an empty instance when obj is null, when the array is missing or
     * empty, or when no element yields an item. SearchItem.parse drops elements with an empty
     * name, so three elements with one nameless give two items.
     */
    public static RollingWords parse(DataObject obj) {
        RollingWords rollingWords = null;
        if (obj != null) {
            ArrayAccessor array = obj.getArray("rolling_word");
            if (array != null && array.length() > 0) {
                int len = array.length();
                List<SearchItem> items = new ArrayList<SearchItem>();
                for (int i = 0; i < len; i++) {
                    SearchItem item = SearchItem.parse(array.getObject(i), 1);
                    if (item != null) {
                        items.add(item);
                    }
                }
                if (items.size() > 0) {
                    rollingWords = new RollingWords();
                    rollingWords.items = items;
                }
            }
        }
        return rollingWords;
    }
}
