/*
 * Formats printf-style patterns with java.util.Formatter and caches up to 500 results, keyed by
 * pattern and arguments. On the main thread, the Formatter comes from the base-class cache and
 * writes into one shared buffer. Any other thread gets a new Formatter with its own buffer on each
 * call.
 */
package com.obmeria.moviehunter.common.format.formatter;

import android.os.Looper;
import android.text.TextUtils;

import java.util.Formatter;
import java.util.Locale;

public class PrintfFormatter extends CachedFormatter<Formatter> {
    /**
     * Every cached Formatter appends into this same buffer.
     */
    private volatile StringBuffer buffer = new StringBuffer();
    private final FormatCache resultCache = new FormatCache(500);

    /**
     * Joins the pattern and each argument's string form with "_", for example "%.2f_1.5". With
     * null or no arguments, the key is empty.
     */
    private String buildKey(String pattern, Object... args) {
        StringBuffer key = new StringBuffer();
        if (args != null) {
            if (args.length > 0) {
                key.append(pattern);
                for (Object arg : args) {
                    key.append("_");
                    key.append(arg);
                }
            }
        }
        return key.toString();
    }

    @Override
    protected Formatter getCachedOrCreate(Locale locale, String pattern, boolean cacheable) {
        return getThreadSafeFormatter(locale, pattern, cacheable);
    }

    @Override
    String formatValue(Formatter formatter, FormatRequest request) {
        return format(formatter, request);
    }

    String format(Formatter formatter, FormatRequest request) {
        String rt = "";
        Object value = request.value;
        Object[] args = request.args;
        if (value != null) {
            // Values that are not Strings produce an empty string.
            if (value instanceof String) {
                String patternStr = (String) value;
                String key = buildKey(patternStr, args);
                // An empty key skips the lookup, so patterns without arguments are formatted anew
                // every time.
                if (!TextUtils.isEmpty(key)) {
                    rt = (String) resultCache.get(key);
                }
                // Formatter appends to its output, and its toString returns all of it. Clearing
                // the buffer before and after formatting keeps each result free of earlier text.
                // Both creation paths pass a StringBuffer, so the cast holds.
                if (TextUtils.isEmpty(rt)) {
                    // The formatter's own buffer: the shared one only for the main thread's
                    ((StringBuffer) formatter.out()).setLength(0);
                    rt = formatter.format(patternStr, args).toString();
                    ((StringBuffer) formatter.out()).setLength(0);
                    resultCache.put(key, rt);
                }
            }
        }
        return rt;
    }

    @Override
    protected void onClear() {
        resultCache.clearAll();
    }

    @Override
    Formatter createFormat(Locale locale, String pattern) {
        return createFormatter(locale, pattern);
    }

    // Only the main thread shares the cached formatters; other threads get a fresh one
    protected Formatter getThreadSafeFormatter(Locale locale, String pattern, boolean cacheable) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            return super.getCachedOrCreate(locale, pattern, cacheable);
        } else {
            // Never cached, so cacheable has no effect off the main thread.
            return new Formatter(new StringBuffer(), locale);
        }
    }

    Formatter createFormatter(Locale locale, String pattern) {
        return new Formatter(buffer, locale);
    }
}
