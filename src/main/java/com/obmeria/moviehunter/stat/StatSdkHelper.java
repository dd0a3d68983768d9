/*
 * Static wrappers around AnalyticsAgent. initStatSdk sets the device id as the user id, turns off
 * SDK logging and initialises the SDK with the app key. attachContext and release pass onStart and
 * onStop through for a given context.
 */
package com.obmeria.moviehunter.stat;

import android.content.Context;

import com.analytics.agent.AnalyticsAgent;
import com.taldatec.common.app.AppContext;
import com.taldatec.common.util.NetworkUtils;

/**
 * 第三方统计SDK初始化工具类
 */
public class StatSdkHelper {

    public static void initStatSdk() {
        // The user id is set before init is called.
        setUserId(NetworkUtils.getDeviceId(AppContext.get()));
        AnalyticsAgent.setLogEnabled(false);
        AnalyticsAgent.init(AppContext.get(), "YOUR_STAT_SDK_APP_KEY");
    }

    public static void attachContext(Context context) {
        AnalyticsAgent.onStart(context);
    }

    public static void setUserId(String userId) {
        AnalyticsAgent.setUserId(userId);
    }

    public static void release(Context context) {
        AnalyticsAgent.onStop(context);
    }
}
