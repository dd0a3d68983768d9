package com.obmeria.moviehunter.common.format.formatter;

public class FormatCache extends android.support.v4.util.LruCache {

    public FormatCache(int maxSize) {
        super(maxSize);
    }

    protected int weigh(String key, String date) {
        return 1;
    }

    @Override
    protected int sizeOf(Object o, Object o2) {
        return weigh((String) o, (String) o2);
    }

    public void clearAll (){
        try {
            evictAll();
        } catch (Exception e) {
           e.printStackTrace();
        }
    }
}
