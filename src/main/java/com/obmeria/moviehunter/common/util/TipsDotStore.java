/*
 * Singleton store backed by the private preferences file tipsdot, which ThrottleHelper uses for
 * per-key times.
 */
package com.obmeria.moviehunter.common.util;

import android.content.Context;

import com.taldatec.common.prefs.PrefsBase;

public class TipsDotStore extends PrefsBase {

    private static TipsDotStore instance;

    private TipsDotStore(Context context) {
        super(context, "tipsdot", Context.MODE_PRIVATE);
    }

    public static synchronized TipsDotStore getInstance(Context context) {
        if (instance == null) {
            // Using the application context keeps the singleton from holding on to an activity;
            // context arguments on later calls are ignored.
            instance = new TipsDotStore(context.getApplicationContext());
        }
        return instance;
    }
}
