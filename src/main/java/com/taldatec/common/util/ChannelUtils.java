/*
 * Looks up the distribution channel. The current value is read from manifest meta-data on every
 * call. The origin value is stored on the first non-empty read and reused after that.
 */
package com.taldatec.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.taldatec.common.prefs.CommonPrefs;

/**
 * The current channel is this package's CHANNEL meta-data; the origin channel is the first one
 * seen, kept in CommonPrefs across updates.
 */
public class ChannelUtils {

    public static String getCurrentChannel(Context context) {
        String channel = NetworkUtils.getMetaData(context, "CHANNEL");
        return channel == null ? "" : channel;
    }

    /**
     * synchronized so that the read-then-store of the first value runs in one thread at a time.
     */
    public static synchronized String getOriginChannel(Context context) {
        CommonPrefs prefs = CommonPrefs.getInstance(context);
        String channel = prefs.getOriginChannel();
        // If the current channel is "" too, "" is stored, so later calls repeat this lookup until
        // the meta-data is present.
        if (TextUtils.isEmpty(channel)) {
            channel = getCurrentChannel(context);
            prefs.setOriginChannel(channel);
        }
        return channel;
    }

    /**
     * The channel reports carry: the one the install came from.
     */
    public static String getChannel(Context context) {
        return getOriginChannel(context);
    }

}
