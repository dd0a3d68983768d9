/*
 * The entry point of the common library. setDebugEnabled copies one switch into every AppConfig
 * flag, and init stores the application context and starts network monitoring.
 */
package com.taldatec.common;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.taldatec.common.app.AppContext;
import com.taldatec.common.comps.NetworkStateReceiver;
import com.taldatec.common.util.AppConfig;

/**
 * Sets up the common library. Call setDebugEnabled first, before any class reads AppConfig, then
 * init from Application.onCreate.
 */
public class CommonLib {

    public static void setDebugEnabled(boolean enabled) {
        AppConfig.DEBUG = enabled;
        AppConfig.debug = enabled;
        AppConfig.VERBOSE = enabled;
        AppConfig.LOG_ENABLED = enabled;
    }

    /**
     * Keeps the application context and registers the connectivity receiver, so NetworkManager's
     * state and listeners follow the network.
     */
    public static void init(Context context) {
        // Must come first: the receiver is registered on AppContext.get(), the application
        // context, so it is not tied to any activity.
        AppContext.set(context);
        // Each call registers another receiver, so init belongs in a single place that runs once.
        AppContext.get().registerReceiver(new NetworkStateReceiver(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

}
