/*
 * Records wall-clock times per key in TipsDotStore, and later asks NetworkUtils.isTimeElapsed
 * whether the given interval has passed since the stored time.
 */
package com.obmeria.moviehunter.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.taldatec.common.util.NetworkUtils;

/**
 * Stores a timestamp per key and checks whether an interval has passed since it.
 */
public class ThrottleHelper {

    public static void recordTime(Context context, String key) {
        if (!TextUtils.isEmpty(key)) {
            TipsDotStore store = TipsDotStore.getInstance(context);
            store.putLong(key, System.currentTimeMillis());
        }
    }

    /**
     * An empty key always gives false here, and recordTime ignores it.
     */
    public static boolean isIntervalElapsed(Context context, String key, long interval) {
        return !TextUtils.isEmpty(key) && NetworkUtils.isTimeElapsed(TipsDotStore.getInstance(context).getLong(key), System.currentTimeMillis(), interval);
    }
}
