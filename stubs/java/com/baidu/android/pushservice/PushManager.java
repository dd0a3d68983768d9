/*
 * One tag set is shared across calls under its own lock. result builds each reply as a RECEIVE
 * broadcast limited to the app's package, carrying the method, error code 0 and a nanoTime request
 * id.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Baidu push SDK's PushManager (not served): an in-process push service. It
 * binds at once, keeps the tags, and answers each call with the broadcast the real service sends
 * to the app's PushMessageReceiver. sendMessage hands a message to the receiver as the service
 * would when one arrives.
 */
public class PushManager {
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    static final String EXTRA_METHOD = "method";
    static final String EXTRA_ERROR_CODE = "error_msg";
    static final String EXTRA_APP_ID = "app_id";
    static final String EXTRA_USER_ID = "user_id";
    static final String EXTRA_CHANNEL_ID = "channel_id";
    static final String EXTRA_REQUEST_ID = "request_id";
    static final String EXTRA_TAGS = "tags";
    static final String EXTRA_MESSAGE = "message_string";
    static final String EXTRA_CUSTOM_CONTENT = "custom_content";
    static final String METHOD_BIND = "method_bind";
    static final String METHOD_SET_TAGS = "method_set_tags";
    static final String METHOD_DEL_TAGS = "method_del_tags";
    static final String METHOD_LIST_TAGS = "method_listtags";

    private static final Set<String> tags = new LinkedHashSet<>();
    private static boolean working;

    /**
     * Binds at once with fixed app, user and channel ids, ignoring loginType and apiKey.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        working = true;
        Intent intent = result(context, METHOD_BIND);
        intent.putExtra(EXTRA_APP_ID, "stub-app");
        intent.putExtra(EXTRA_USER_ID, "stub-user");
        intent.putExtra(EXTRA_CHANNEL_ID, "stub-channel");
        context.sendBroadcast(intent);
    }

    public static boolean isPushEnabled(Context context) {
        return working;
    }

    public static void setTags(Context context, List<String> list) {
        synchronized (tags) {
            tags.addAll(list);
        }
        context.sendBroadcast(result(context, METHOD_SET_TAGS).putStringArrayListExtra(EXTRA_TAGS, new ArrayList<>(list)));
    }

    public static void delTags(Context context, List<String> list) {
        synchronized (tags) {
            tags.removeAll(list);
        }
        context.sendBroadcast(result(context, METHOD_DEL_TAGS).putStringArrayListExtra(EXTRA_TAGS, new ArrayList<>(list)));
    }

    public static void listTags(Context context) {
        ArrayList<String> list;
        synchronized (tags) {
            list = new ArrayList<>(tags);
        }
        context.sendBroadcast(result(context, METHOD_LIST_TAGS).putStringArrayListExtra(EXTRA_TAGS, list));
    }

    /** Delivers a pushed message (text and custom content) to the app's receiver. */
    public static void sendMessage(Context context, String message, String customContent) {
        Intent intent = new Intent(ACTION_MESSAGE).setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_CUSTOM_CONTENT, customContent);
        context.sendBroadcast(intent);
    }

    private static Intent result(Context context, String method) {
        Intent intent = new Intent(ACTION_RECEIVE).setPackage(context.getPackageName());
        intent.putExtra(EXTRA_METHOD, method);
        intent.putExtra(EXTRA_ERROR_CODE, 0);
        intent.putExtra(EXTRA_REQUEST_ID, String.valueOf(System.nanoTime()));
        return intent;
    }
}
