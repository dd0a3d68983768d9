/*
 * Builds URLs from a base, a path and parameters, encoding values but never keys, and appends
 * parameters to an existing URL through UrlModifier. buildUrl and buildUrlWithParams concatenate
 * domain and path directly, without adding a slash.
 */
package com.taldatec.common.network;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

public class UrlUtils {

    public static String buildUrl(String domain, String path, Map<String, String> parameters) {
        String url = path != null ? domain + path : domain;
        if (parameters != null && parameters.size() > 0) {
            // If every entry is skipped for a null key or value, the result still ends with '?'.
            return url + "?" + encodeParams(parameters);
        }
        return url;
    }

    public static String buildUrlWithParams(String domain, String path, String... keyValues) {
        String url = path != null ? domain + path : domain;
        String query = encodeArgs(keyValues);
        if (!TextUtils.isEmpty(query)) {
            return url + "?" + query;
        } else {
            return url;
        }
    }

    public static String appendParams(String url, Map<String, String> params) {
        if (params != null && !params.isEmpty()) {
            try {
                UrlModifier modifier = new UrlModifier(new URL(url));
                // needEncode is false, so values must already be encoded. A malformed URL only
                // prints a stack trace and the input comes back unchanged.
                modifier.addParams(params, false);
                url = modifier.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    public static String encodeParams(Map<String, String> parameters) {
        StringBuilder builder = new StringBuilder();
        Set<Map.Entry<String, String>> entrySet = parameters.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (key == null || value == null) {
                continue;
            }

            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(key).append("=").append(URLEncoder.encode(value));
        }
        return builder.toString();
    }

    public static String encodeArgs(String... keyValues) {
        // Null for no arguments and an empty string when every pair is skipped; buildUrlWithParams
        // treats both as no query.
        String query = null;
        if (keyValues == null || keyValues.length == 0) {
            return query;
        }
        // The arguments alternate key and value, so an odd count leaves an unpaired key and is
        // rejected.
        if (keyValues.length % 2 != 0) {
            throw new IllegalArgumentException("args size must power of 2");
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            String key = keyValues[i];
            String value = keyValues[i + 1];
            if (key == null || value == null) {
                continue;
            }

            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(key).append("=").append(URLEncoder.encode(value));
        }
        query = builder.toString();
        return query;
    }
}
