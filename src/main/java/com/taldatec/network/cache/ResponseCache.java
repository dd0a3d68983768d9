/*
 * Holds one OkHttp disk cache under the app cache dir's http folder, created by init and shared
 * through a static volatile field. remove walks the URLs the cache holds and drops each entry
 * whose URL equals the key exactly; clear evicts every entry. I/O failures in either one are
 * printed and then swallowed, so callers get no error.
 */
package com.taldatec.network.cache;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import okhttp3.Cache;

/**
 * The HTTP response cache of every task, keyed by request URL. getInstance() is null until init
 * has run.
 */
public class ResponseCache {

    private static volatile ResponseCache instance;

    private final Cache cache;

    private ResponseCache(Cache cache) {
        this.cache = cache;
    }

    public static void init(Context context) {
        if (instance == null) {
            // 10 * 1024 * 1024 is 10,485,760 bytes; past that size, OkHttp evicts the least
            // recently used entries.
            instance = new ResponseCache(new Cache(new File(context.getCacheDir(), "http"), 10 * 1024 * 1024));
        }
    }

    public static ResponseCache getInstance() {
        return instance;
    }

    public Cache getCache() {
        return cache;
    }

    public void remove(String key) {
        try {
            Iterator<String> urls = cache.urls();
            while (urls.hasNext()) {
                // An exact string match: a URL that differs only in query order or a trailing
                // slash stays in the cache.
                if (urls.next().equals(key)) {
                    // Removing through the iterator is how OkHttp's urls() deletes the entry
                    // behind it.
                    urls.remove();
                    if (ResponseCacheConfig.debug) {
                        Log.d("ResponseCache", "removed " + key);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clear() {
        try {
            cache.evictAll();
            if (ResponseCacheConfig.debug) {
                Log.d("ResponseCache", "cleared");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
