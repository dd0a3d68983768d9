/*
 * Does printf-style formatting in the default locale. The pattern travels as the request's value
 * with a null formatter pattern, so one Formatter serves every pattern.
 */
package com.obmeria.moviehunter.common.format;

import com.obmeria.moviehunter.common.format.formatter.PrintfFormatter;

public class StringFormatter {
    private static final Class printfFormatterClass = PrintfFormatter.class;

    public static String format(String pattern, Object... args) {
        return LocaleFormatter.format(printfFormatterClass, pattern, null, true, args);
    }
}
