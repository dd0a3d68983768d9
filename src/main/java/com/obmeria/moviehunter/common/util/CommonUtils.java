/*
 * Static helpers for formatting durations, timestamps and counts, for logging, and for checking
 * the SDK level, connectivity and the build's revision metadata.
 */
package com.obmeria.moviehunter.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.taldatec.common.logging.LogUtil;
import com.taldatec.common.util.NetworkUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {
    public CommonUtils() {
    }

    public static String formatDuration(int duration) {
        // Rounds milliseconds up to whole seconds: 61001 gives 62 s, shown as 01:02, while 3600000
        // gives 1:00:00 with an unpadded hour.
        int sec = (duration + 999) / 1000;
        int min = sec / 60;
        int hours = min / 60;
        sec %= 60;
        min %= 60;
        return hours > 0 ? String.format(Locale.getDefault(), "%d:%02d:%02d", hours, min, sec) : String.format(Locale.getDefault(), "%02d:%02d", min, sec);
    }

    public static String formatTimestamp(long msec) {
        // Uses the device's default time zone and locale, so the same instant can read differently
        // on other devices.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(new Date(msec));
    }

    public static void logMessage(String message) {
        LogUtil.logDebug(message);
    }

    public static boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        } else {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connManager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }
    }

    /**
     * Returns true and logs when obj is null, so callers can write if (checkNullAndLog(x, msg))
     * return;.
     */
    public static boolean checkNullAndLog(Object obj, String message) {
        if (obj == null) {
            logMessage(message);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Negative counts become 0, and larger counts are truncated to whole thousands, millions or
     * billions with a plus sign. For example, 999 gives 999, 12345 gives 12K+ and 1234567 gives
     * 1M+.
     */
    public static String formatCount(int count) {
        boolean outOfRange = false;
        if (count < 0) {
            count = 0;
        }
        String suffix = "";
        if (count >= 1000000000) {
            count /= 1000000000;
            suffix = "B";
            outOfRange = true;
        } else if (count >= 1000000) {
            count /= 1000000;
            suffix = "M";
            outOfRange = true;
        } else if (count >= 1000) {
            count /= 1000;
            suffix = "K";
            outOfRange = true;
        }
        // After the division the value is always below 1000, so no grouping separator appears.
        DecimalFormat formatter = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.getDefault());
        String result = formatter.format(count);
        if (outOfRange) {
            result = result + suffix + "+";
        }
        return result;
    }

    public static String getRevision(Context context) {
        // Looks up the value stored under REVISION_NUMBER through NetworkUtils.getMetaData.
        return NetworkUtils.getMetaData(context, "REVISION_NUMBER");
    }
}
