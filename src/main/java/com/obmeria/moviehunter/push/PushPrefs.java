/*
 * Keeps push registration state in the private "push_config" preferences file behind a lazily
 * created singleton. It holds whether binding and the user-info post succeeded, the API key and
 * ids of the last bind, and one stored tag for each of the version, channel and country kinds.
 * `PushHandlerReceiver` and `PushRegistrar` read and write these values to decide when to rebind
 * or resync tags.
 */
package com.obmeria.moviehunter.push;

import android.content.Context;

import com.taldatec.common.prefs.PrefsBase;

public class PushPrefs extends PrefsBase {

    /**
     * `volatile` makes the double-checked locking in `getInstance` publish a fully built object.
     */
    private static volatile PushPrefs instance;

    public static PushPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (PushPrefs.class) {
                if (instance == null) {
                    // The application context is stored so the singleton does not keep an activity
                    // alive.
                    instance = new PushPrefs(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private PushPrefs(Context context) {
        // PushRegistrar also reads and writes the "last_bind_push_time" and
        // "last_list_push_time" longs in this file.
        super(context, "push_config", Context.MODE_PRIVATE);
    }

    public void setHasBindPush(boolean value) {
        // Written by `onBind` and `onUnbind`; `ensureRegistered` rebinds while this is false.
        putBoolean("has_bind_push", value);
    }

    public void setHasPostPushInfo(boolean value) {
        // `PushRegistrar.bindPush` clears this before posting user info, and `ensureRegistered`
        // rebinds while it is false.
        putBoolean("has_post_push_info", value);
    }

    public void setBindPushApiKey(String value) {
        putString("bind_push_api_key", value);
    }

    public void setBindPushTagVer(String value) {
        // Each tag slot holds at most one tag of its prefix. `PushRegistrar.needsTagUpdate`
        // compares the slots with the expected current tags.
        putString("bind_push_tag_ver", value);
    }

    public void setBindPushTagChn(String value) {
        putString("bind_push_tag_chn", value);
    }

    public void setBindPushApiCty(String value) {
        // Holds the `country_` tag, not an API value.
        putString("bind_push_api_cty", value);
    }

    public void setBindPushAppId(String value) {
        putString("bind_push_app_id", value);
    }

    public void setBindPushUserId(String value) {
        putString("bind_push_user_id", value);
    }

    public void setBindPushChannelId(String value) {
        putString("bind_push_channel_id", value);
    }

    public void setExtPushTags(String value) {
        putString("ext_push_tags", value);
    }

    public boolean hasBindPush() {
        // Defaults to false when never written, so a fresh install counts as unbound.
        return getBoolean("has_bind_push", false);
    }

    public boolean hasPostPushInfo() {
        return getBoolean("has_post_push_info", false);
    }

    public String getBindPushApiKey() {
        return getString("bind_push_api_key");
    }

    public String getBindPushTagVer() {
        return getString("bind_push_tag_ver");
    }

    public String getBindPushTagChn() {
        return getString("bind_push_tag_chn");
    }

    public String getBindPushApiCty() {
        return getString("bind_push_api_cty");
    }

    public String getBindPushAppId() {
        return getString("bind_push_app_id");
    }

    public String getBindPushUserId() {
        return getString("bind_push_user_id");
    }

    public String getBindPushChannelId() {
        return getString("bind_push_channel_id");
    }

    public String getExtPushTags() {
        return getString("ext_push_tags");
    }

    public String getSelectedCountryIos() {
        // This class has no setter for this key; it is only read here.
        return getString("selected_country_ios");
    }

    public String getSelectedCountryLanguage(){
        // Returns "" rather than null when the key is absent.
        return  getStringOrDefault("selected_country_language","");
    }
}
