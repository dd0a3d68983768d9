/*
 * An LRU map of formatted strings in which each entry weighs 1, so maxSize is an entry count.
 * clearAll empties it and prints any failure instead of rethrowing it.
 */
package com.obmeria.moviehunter.common.format.formatter;

public class FormatCache extends android.support.v4.util.LruCache {

    public FormatCache(int maxSize) {
        super(maxSize);
    }

    protected int weigh(String key, String value) {
        return 1;
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        return weigh((String) key, (String) value);
    }

    public void clearAll (){
        try {
            evictAll();
        } catch (Exception e) {
           e.printStackTrace();
        }
    }
}
