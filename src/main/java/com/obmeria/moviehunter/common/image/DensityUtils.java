/*
 * Converts between dp and px by multiplying or dividing by the display density. At density 2.0, 10
 * dp gives 20 px and 30 px gives 15 dp.
 */
package com.obmeria.moviehunter.common.image;

import android.content.Context;

/**
 * dp and px conversions by the screen density.
 */
public class DensityUtils {

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float pxToDp(Context context, int px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
