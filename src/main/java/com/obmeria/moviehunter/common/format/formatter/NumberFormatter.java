/*
 * Formats numbers with a DecimalFormat cached for each locale and pattern. It also keeps the 20
 * most recently used results, so a repeated value skips formatting.
 */
package com.obmeria.moviehunter.common.format.formatter;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class NumberFormatter extends CachedFormatter<NumberFormat> {
    private final FormatCache resultCache = new FormatCache(20);

    private String buildKey(NumberFormat formatter, Object value) {
        StringBuffer key = new StringBuffer();
        // The formatter's own identity: NumberFormat's hashCode, and so its toString, is equal
        // for formats of other patterns or locales.
        key.append(System.identityHashCode(formatter));
        key.append("_");
        key.append(value);
        return key.toString();
    }

    @Override
    String formatValue(NumberFormat formatter, FormatRequest request) {
        return format(formatter, request);
    }

    String format(NumberFormat formatter, FormatRequest request) {
        String rt = "";
        Object value = request.value;
        if (value != null) {
            String key = buildKey(formatter, value);
            rt = (String) resultCache.get(key);
            // An empty result counts as a miss, so it is recomputed on every call.
            if (TextUtils.isEmpty(rt)) {
                rt = formatter.format(value);
                resultCache.put(key, rt);
            }
        }
        return rt;
    }

    @Override
    protected void onClear() {
        // Results are keyed by formatter identity, and the base class discards its formatters on
        // clear. A new object can reuse an identity hash, so leftover results could otherwise come
        // back for the wrong format.
        resultCache.clearAll();
    }

    @Override
    NumberFormat createFormat(Locale locale, String pattern) {
        return createNumberFormat(locale, pattern);
    }

    NumberFormat createNumberFormat(Locale locale, String pattern) {
        NumberFormat format = NumberFormat.getNumberInstance(locale);
        // Relies on getNumberInstance returning a DecimalFormat; otherwise the cast throws
        // ClassCastException. With pattern "#,##0.00" in Locale.US, 1234.5 becomes "1,234.50".
        DecimalFormat decimalFormat = (DecimalFormat) format;
        if (!TextUtils.isEmpty(pattern)) {
            decimalFormat.applyPattern(pattern);
        }
        return decimalFormat;
    }
}
