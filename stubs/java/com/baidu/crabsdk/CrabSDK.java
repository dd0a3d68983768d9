package com.baidu.crabsdk;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Baidu crash-reporting SDK CrabSDK (not served): keeps the user and custom
 * values and, after init, logs an uncaught crash with them before the default handler runs.
 */
public class CrabSDK {
    private static final String TAG = "CrabSDK";
    private static final Map<String, String> values = new LinkedHashMap<>();
    private static String currentActivity;

    /**
     * The app key is ignored and a crash is only logged before the previous handler runs, whereas
     * CrabSDK sends crash reports to its server.
     */
    public static void init(Application application, String appKey) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Log.e(TAG, "crash in " + currentActivity + " " + values, e);
                if (previous != null) previous.uncaughtException(t, e);
            }
        });
    }

    public static synchronized void setUid(String uid) {
        values.put("uid", uid);
    }

    public static synchronized void setUserName(String name) {
        values.put("userName", name);
    }

    public static synchronized void setChannel(String channel) {
        values.put("channel", channel);
    }

    public static synchronized void setUsersCustomKV(String key, String value) {
        values.put(key, value);
    }

    public static void onResume(Activity activity) {
        currentActivity = activity.getClass().getName();
    }

    public static void onPause(Activity activity) {
    }

    public static void doActivityStart(Activity activity) {
    }

    public static void doActivityStop(Activity activity) {
    }
}
