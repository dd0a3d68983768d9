/*
 * Routes format calls to one shared formatter of each kind, looked up by class, and applies a
 * process-wide default locale. Each call is wrapped in a FormatRequest. The formatter turns the
 * request's pattern into a cached format object and its value into text. Changing the default
 * locale drops every cache.
 */
package com.obmeria.moviehunter.common.format;

import com.obmeria.moviehunter.common.format.formatter.CachedFormatter;
import com.obmeria.moviehunter.common.format.formatter.DateFormatter;
import com.obmeria.moviehunter.common.format.formatter.FormatException;
import com.obmeria.moviehunter.common.format.formatter.FormatRequest;
import com.obmeria.moviehunter.common.format.formatter.NumberFormatter;
import com.obmeria.moviehunter.common.format.formatter.PrintfFormatter;

import java.util.HashMap;
import java.util.Locale;

public class LocaleFormatter {

    private static Locale defaultLocale = Locale.US;
    private static final HashMap<Class, CachedFormatter> formatterMap;

    static {
        formatterMap = new HashMap<>();
        formatterMap.put(NumberFormatter.class, new NumberFormatter());
        formatterMap.put(DateFormatter.class, new DateFormatter());
        formatterMap.put(PrintfFormatter.class, new PrintfFormatter());
    }

    private static FormatRequest newRequest(Object value, String pattern, boolean cacheable, Object... args) {
        FormatRequest request = new FormatRequest();
        request.value = value;
        request.pattern = pattern;
        request.args = args;
        request.cacheable = cacheable;
        return request;
    }

    static String format(Class clazz, Object value, String pattern, boolean cacheable, Object... args) {
        return format(defaultLocale, clazz, value, pattern, cacheable, args);
    }

    static String format(Locale locale, Class clazz, Object value, String pattern, boolean cacheable, Object... args) {
        String rt = "";
        CachedFormatter formatter = formatterMap.get(clazz);
        if (formatter != null) {
            FormatRequest request = newRequest(value, pattern, cacheable, args);
            // A null locale falls back to the current default. An unregistered class throws
            // FormatException instead of returning empty text.
            rt = formatter.format(locale == null ? defaultLocale : locale, request);
        } else {
            throw new FormatException("formatter manger is null");
        }
        return rt;
    }

    public static void clearCaches() {
        for (Class clazz : formatterMap.keySet()) {
            formatterMap.get(clazz).clearCache();
        }
    }

    public static void setLocale(Locale locale) {
        if (locale == null) {
            locale = Locale.US;
        }
        // Caches are cleared only when the locale actually changes. Printf results are keyed by
        // pattern and arguments alone, so "%.2f" with 1.5, cached as "1.50", would otherwise be
        // reused under a locale that writes a comma decimal separator.
        if (!defaultLocale.equals(locale)) {
            defaultLocale = locale;
            clearCaches();
        }
    }
}
