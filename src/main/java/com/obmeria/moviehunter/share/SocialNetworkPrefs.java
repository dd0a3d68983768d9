/*
 * A process-wide preferences store, created lazily with double-checked locking. It holds the login
 * source and token under two keys, which setLogin always writes together.
 */
package com.obmeria.moviehunter.share;

import android.content.Context;

import com.taldatec.common.prefs.PrefsBase;

/**
 * Keeps the login source (network name) and token of the user signed in to our server.
 */
public class SocialNetworkPrefs extends PrefsBase {

    /**
     * volatile lets the unlocked first check see only a fully built instance.
     */
    private static volatile SocialNetworkPrefs instance;

    public static SocialNetworkPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (SocialNetworkPrefs.class) {
                if (instance == null) {
                    // The application context is kept rather than the caller's context, so the
                    // singleton holds no activity.
                    instance = new SocialNetworkPrefs(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private SocialNetworkPrefs(Context context) {
        super(context, "social_network_prefs", Context.MODE_PRIVATE);
    }

    public String getLoginSource() {
        return getString("login_source");
    }

    public String getToken() {
        return getString("login_token");
    }

    public void setLogin(String source, String token) {
        putString("login_source", source);
        putString("login_token", token);
    }
}
