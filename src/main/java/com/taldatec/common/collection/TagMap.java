/*
 * A multimap from each key to an ArrayList of values, with no empty lists kept. put creates a list
 * on first use, and remove drops the key once its last value goes. Not synchronized.
 */
package com.taldatec.common.collection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps several values per key.
 */
public class TagMap<K, V> {

    private final HashMap<K, List<V>> map = new HashMap<>();

    public void put(K key, V value) {
        List<V> values = map.get(key);
        if (values == null) {
            values = new ArrayList<>();
            map.put(key, values);
        }
        // Duplicates are kept, so the same value can appear twice under one key.
        values.add(value);
    }

    public void remove(K key, V value) {
        List<V> values = map.get(key);
        if (values != null) {
            // Removes only the first equal value.
            values.remove(value);
            if (values.isEmpty()) {
                map.remove(key);
            }
        }
    }

}
