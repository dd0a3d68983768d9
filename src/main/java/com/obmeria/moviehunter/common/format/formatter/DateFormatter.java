/*
 * Formats dates with a SimpleDateFormat cached for each locale and pattern. A null value gives an
 * empty string.
 */
package com.obmeria.moviehunter.common.format.formatter;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormatter extends CachedFormatter<DateFormat> {

    @Override
    DateFormat createFormat(Locale locale, String pattern) {
        return createDateFormat(locale, pattern);
    }

    @Override
    String formatValue(DateFormat formatter, FormatRequest request) {
        return format(formatter, request);
    }

    String format(DateFormat formatter, FormatRequest request) {
        String rt = "";
        Object value = request.value;
        if (value != null) {
            // DateFormat.format(Object) accepts a Date or a Number of epoch milliseconds, and
            // throws IllegalArgumentException for anything else.
            rt = formatter.format(value);
        }
        return rt;
    }

    DateFormat createDateFormat(Locale locale, String pattern) {
        if (!TextUtils.isEmpty(pattern)) {
            return new SimpleDateFormat(pattern, locale);
        } else {
            // Without a pattern, falls back to the locale's short date and short time style.
            return SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
        }
    }
}
