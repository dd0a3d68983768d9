/*
 * Renders a byte count as a short, readable size, joining the value, separator and unit through a
 * string resource.
 */
package com.obmeria.moviehunter.common.format;

import android.content.Context;

import com.obmeria.moviehunter.R;

public final class FileSizeFormatter {
    public static final float KB_THRESHOLD = 900.0f;

    public static String formatSize(Context context, long value) {
        return formatSizeDetailed(context, value, false, "");
    }

    private static String formatSizeDetailed(Context context, long value, boolean detailed, String separator) {
        String rt = "";
        String unit = "";
        // A null context yields an empty string.
        if (context != null) {
            float size = value;
            // Moves up one unit for each division by 1024 while the value still exceeds 900,
            // stopping at PB. For example, 1,000,000 bytes gives 976.56 KB, which is still above
            // 900, so the result is 0.95 MB.
            if (size > KB_THRESHOLD) {
                unit = "KB";
                size /= 1024f;
                if (size > KB_THRESHOLD) {
                    unit = "MB";
                    size /= 1024f;
                    if (size > KB_THRESHOLD) {
                        unit = "GB";
                        size /= 1024f;
                        if (size > KB_THRESHOLD) {
                            unit = "TB";
                            size /= 1024f;
                            if (size > KB_THRESHOLD) {
                                unit = "PB";
                                size /= 1024f;
                            }
                        }
                    }
                }
            } else {
                unit = "B";
            }

            // Fewer decimals are shown as the number grows. formatSize passes detailed as false,
            // so values under 100 keep two places and values of 100 or more are rounded to a whole
            // number; 500 bytes gives "500" with unit B.
            String pattern;
            if (size < 1f) {
                pattern = "%.2f";
            } else if (size < 10f) {
                pattern = detailed ? "%.1f" : "%.2f";
            } else if (size < 100f) {
                pattern = detailed ? "%.0f" : "%.2f";
            } else {
                pattern = "%.0f";
            }
            String valueStr = StringFormatter.format(pattern, size);
            try {
                rt = context.getResources().getString(R.string.fileSizeSuffix, valueStr, separator, unit);
            } catch (Exception e) {
                rt = "0.00" + separator + unit;
            }
        }
        return rt;
    }
}
