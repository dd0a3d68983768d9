/*
 * Static helpers for request parameters. It reads the version name and code from the app's own
 * PackageInfo and reads manifest meta-data. It keeps a per-install uuid that backs getUid and the
 * getDeviceId fallback. It also holds the timing check shared by isTimeElapsed and
 * isWithinInterval. Lookups fail softly, returning "", 0 or null instead of throwing.
 */
package com.taldatec.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.taldatec.common.app.PackageUtils;
import com.taldatec.common.monitor.DeviceInfo;
import com.taldatec.common.prefs.CommonPrefs;

import java.util.UUID;

/**
 * App version, ids and small checks used when building requests.
 */
public class NetworkUtils {

    public static String getVersionName(Context context) {
        PackageInfo info = PackageUtils.getPackageInfo(context, context.getPackageName());
        // A missing package and a missing versionName both give "".
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = PackageUtils.getPackageInfo(context, context.getPackageName());
        return info == null ? 0 : info.versionCode;
    }

    /**
     * The version reported to servers and push tags: the version name.
     */
    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    /**
     * The application's meta-data value as a string, or null when absent.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The key is checked first so an absent key returns null rather than the text "null"
            // from String.valueOf.
            if (info.metaData != null && info.metaData.get(key) != null) {
                // A value of any type is turned into text, so numeric meta-data such as 123 comes
                // back as "123".
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A random id made on first use and kept in CommonPrefs, so it lasts for the install.
     */
    public static synchronized String getUuid(Context context) {
        CommonPrefs prefs = CommonPrefs.getInstance(context);
        String uuid = prefs.getUuid();
        if (TextUtils.isEmpty(uuid)) {
            // A random UUID in its 36-character text form, hyphens included.
            uuid = UUID.randomUUID().toString();
            prefs.setUuid(uuid);
        }
        return uuid;
    }

    /**
     * The id crash and statistics reports name the user by: the install's uuid.
     */
    public static String getUid(Context context) {
        return getUuid(context);
    }

    /**
     * ANDROID_ID, or the uuid when the device gives none.
     */
    public static String getDeviceId(Context context) {
        String androidId = DeviceInfo.getAndroidId(context);
        // A null or empty ANDROID_ID falls back to the uuid, so the result is never empty.
        return TextUtils.isEmpty(androidId) ? getUuid(context) : androidId;
    }

    public static boolean isAbsoluteUrl(String url) {
        return !TextUtils.isEmpty(url) && Uri.parse(url).isAbsolute();
    }

    public static boolean isSameVersion(String version, String other) {
        // Plain string equality: null matches only null, and "1.0" differs from "1.0.0".
        return TextUtils.equals(version, other);
    }

    /**
     * True when at least interval has passed since last, or the clock went back before last.
     */
    public static boolean isIntervalElapsed(long last, long now, long interval) {
        // With last 1000 and interval 500, now 1400 gives false and 1500 gives true. Now 900 also
        // gives true, because the clock went back.
        return now < last || now - last >= interval;
    }

    public static boolean isTimeElapsed(long last, long now, long interval) {
        return isIntervalElapsed(last, now, interval);
    }

    public static boolean isWithinInterval(long last, long now, long interval) {
        // The exact complement: true only when 0 <= now - last < interval.
        return !isIntervalElapsed(last, now, interval);
    }

}
