/*
 * Base for formatters that build a costly format object for each locale and pattern and keep it in
 * a map. Subclasses supply creation and value formatting, and may hook onClear to drop their own
 * caches.
 */
package com.obmeria.moviehunter.common.format.formatter;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;

public abstract class CachedFormatter<T> {
    protected final HashMap<String, T> cache = new HashMap<>();

    /**
     * A request with cacheable set to false still reuses an object already cached under the same
     * key. It only avoids storing a newly created one.
     */
    protected T getCachedOrCreate(Locale locale, String pattern, boolean cacheable) {
        String keyStr = buildCacheKey(locale, pattern);
        T rt = cache.get(keyStr);
        if (rt == null) {
            rt = createFormat(locale, pattern);
            if (cacheable) {
                cache.put(keyStr, rt);
            }
        }
        return rt;
    }

    abstract T createFormat(Locale locale, String pattern);

    abstract String formatValue(T formatter, FormatRequest request);

    public String format(Locale locale, FormatRequest request) {
        T formatObj = getCachedOrCreate(locale, request.pattern, request.cacheable);
        return formatValue(formatObj, request);
    }

    protected String buildCacheKey(Locale locale, String pattern) {
        // Without a pattern, the key is the locale hash plus a constant, so every request without
        // a pattern in a locale shares one object.
        String keyStr = locale.hashCode() + "DEFUALT_FORMAT";
        if (!TextUtils.isEmpty(pattern)) {
            keyStr = pattern.hashCode() + pattern + locale.hashCode();
        }
        return keyStr;
    }

    protected void onClear() {

    }

    public void clearCache() {
        cache.clear();
        onClear();
    }
}
