/*
 * Builds the "log-*" key/value pairs that tag outgoing requests. Device and app attributes are
 * gathered once into a shared map under double-checked locking. Each call to getLogHeaders returns
 * a fresh copy of that map with the current network type added, and applyLogHeaders feeds the copy
 * into a RequestBuilder. addReferer and addLogParams add per-request data: the category of the
 * previous history entry, and either the signed-in user's source and token or a visitor marker
 * with the device uuid.
 */
package com.obmeria.moviehunter.common.config;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.taldatec.network.http.RequestBuilder;
import com.taldatec.common.app.AppContext;
import com.taldatec.common.monitor.DeviceInfo;
import com.taldatec.common.util.ChannelUtils;
import com.taldatec.common.util.NetworkUtils;
import com.taldatec.common.network.NetworkManager;
import com.obmeria.moviehunter.common.history.HistoryEntry;
import com.obmeria.moviehunter.common.history.HistoryManager;
import com.obmeria.moviehunter.share.SocialManager;
import com.obmeria.moviehunter.share.SocialNetworkPrefs;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class LogHeaders {

    /**
     * Volatile, so the unlocked read in the double-checked pattern only ever sees a fully built
     * map. Once set, the map is never replaced, so these values stay fixed for the life of the
     * process.
     */
    private static volatile Map<String, String> headerCache;
    private static final Object cacheLock = new Object();

    public static Map<String, String> getLogHeaders(Context context) {
        // The first caller pays for the device queries. The second null check inside the lock
        // stops a racing thread from building the map again.
        if (headerCache == null) {
            synchronized (cacheLock) {
                if (headerCache == null) {
                    LinkedHashMap<String, String> headers = new LinkedHashMap<>();
                    headers.put("log-osVer", Build.VERSION.RELEASE);
                    headers.put("log-model", Build.MODEL);
                    headers.put("log-uuid", NetworkUtils.getUuid(context));
                    headers.put("log-appVer", NetworkUtils.getAppVersion(context));
                    headers.put("log-channel", ChannelUtils.getChannel(context));
                    headers.put("log-currchn", ChannelUtils.getCurrentChannel(context));
                    headers.put("log-cpu", DeviceInfo.getCpuInfo(context));
                    headers.put("log-opengl", DeviceInfo.getGlEsVersion(context));
                    headers.put("log-minsdk", String.valueOf(Build.VERSION.SDK_INT));
                    headers.put("log-screen", DeviceInfo.getScreenInfo(context));
                    headers.put("log-screensize", DeviceInfo.getScreenSize(context));
                    headers.put("log-adid", DeviceInfo.getAndroidId(context));
                    headers.put("log-mac", DeviceInfo.getWifiMacAddress(context));
                    String operator = DeviceInfo.getSimOperator(context);
                    // An empty or missing operator leaves the key out entirely instead of sending
                    // an empty value.
                    if (!TextUtils.isEmpty(operator)) {
                        headers.put("log-oper", operator);
                    }
                    headerCache = headers;
                }
            }
        }
        // The network type can change, so it is refreshed on every call, in a copy: requests on
        // other threads read the shared map at the same time
        Map<String, String> headers = new LinkedHashMap<>(headerCache);
        headers.put("log-net", String.valueOf(NetworkManager.getInstance(context).getNetworkType()));
        return headers;
    }

    /**
     * Puts the referer into extras and returns it, creating a HashMap when extras is null. If
     * extras is null and there is no referer, null comes back, so callers must use the return
     * value.
     */
    public static Map<String, String> addReferer(Map<String, String> extras) {
        HistoryEntry previous = HistoryManager.getInstance().getPrevious();
        if (previous != null) {
            HistoryEntry.Label label = previous.getLabel();
            if (label != null) {
                String referer = label.getCategory();
                if (!TextUtils.isEmpty(referer)) {
                    if (extras == null) {
                        extras = new HashMap<>();
                    }
                    extras.put("Referer", referer);
                }
            }
        }
        return extras;
    }

    public static void applyLogHeaders(Context context, RequestBuilder headers) {
        Map<String, String> logHeaders = getLogHeaders(context);
        for (Map.Entry<String, String> entry : logHeaders.entrySet()) {
            headers.addHeader(entry.getKey(), entry.getValue());
        }
    }

    /**
     * parameters must be non-null. The visitor branch takes the uuid from the application context,
     * not from the argument.
     */
    public static void addLogParams(Context context, Map<String, String> parameters) {
        if (SocialManager.isLoggedIn()) {
            parameters.put("log-source", SocialNetworkPrefs.getInstance(context).getLoginSource());
            parameters.put("log-token", SocialNetworkPrefs.getInstance(context).getToken());
        } else {
            parameters.put("log-source", "visitor");
            parameters.put("log-uuid", NetworkUtils.getUuid(AppContext.get()));
        }
    }
}
