/*
 * Formats a byte count as a size string using the application context, so callers need no Context
 * of their own.
 */
package com.obmeria.moviehunter.common.format;

import com.taldatec.common.app.AppContext;
import com.obmeria.moviehunter.common.format.formatter.NumberFormatter;

public class FileSizes {
    private static final Class numberFormatterClass = NumberFormatter.class;

    /**
     * 压缩数值
     *
     * @param val 待压缩的数值,以B为单位
     */
    public static String formatFileSize(long val) {
        return FileSizeFormatter.formatSize(AppContext.get(), val);
    }
}
