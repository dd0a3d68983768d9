/*
 * A static holder of the application context. set keeps getApplicationContext() of the given
 * context, and get returns null before set.
 */
package com.taldatec.common.app;

import android.content.Context;

/**
 * Holds the application context, set by CommonLib.init.
 */
public class AppContext {

    private static Context context;

    public static void set(Context c) {
        context = c.getApplicationContext();
    }

    public static Context get() {
        return context;
    }

}
