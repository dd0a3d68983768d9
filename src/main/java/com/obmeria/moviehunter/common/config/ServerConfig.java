/*
 * Holds the API and content hosts, and turns relative image paths into full URLs.
 */
package com.obmeria.moviehunter.common.config;

import android.text.TextUtils;

import com.taldatec.common.util.NetworkUtils;

public class ServerConfig {
    public static String defaultApiBaseUrl ;

    public static String apiBaseUrl = "http://api.filmapp.example";
    public static String oursBaseUrl = "http://ours.filmapp.example";
    
    static {
        // Runs after the field initializers above, so it copies the initial apiBaseUrl before
        // anything can reassign it.
        defaultApiBaseUrl = apiBaseUrl;
    }

    public static String toImageUrl(String url) {
        if (!NetworkUtils.isAbsoluteUrl(url) && !TextUtils.isEmpty(url)) {
            url = "http://img.mediahost.example/public/uploads/" + url;
        }
        return url;
    }
}
