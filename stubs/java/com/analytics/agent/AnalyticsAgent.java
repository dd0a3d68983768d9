/*
 * Counts the sessions onStart opens and onStop closes, never below zero; init keeps nothing.
 */
package com.analytics.agent;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the third-party analytics agent SDK (not served): counts the open sessions and
 * logs them when logging is on.
 */
public class AnalyticsAgent {
    private static final String TAG = "AnalyticsAgent";
    private static boolean logEnabled;
    private static String userId;
    private static int sessions;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String key) {
    }

    public static synchronized void onStart(Context context) {
        sessions++;
        if (logEnabled) Log.d(TAG, "start " + context + " sessions=" + sessions + " user=" + userId);
    }

    public static synchronized void onStop(Context context) {
        if (sessions > 0) sessions--;
        if (logEnabled) Log.d(TAG, "stop " + context + " sessions=" + sessions);
    }

    public static void setUserId(String id) {
        userId = id;
    }
}
