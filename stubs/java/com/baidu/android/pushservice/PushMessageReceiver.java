package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu push SDK's PushMessageReceiver (not served): turns the broadcasts that
 * the stand-in PushManager sends, as the push service would, into the callbacks.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    /**
     * Unlike the Baidu SDK, this stub never calls onUnbind, onNotificationArrived or
     * onNotificationClicked, and the failed-tags list it passes is always empty.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        int code = intent.getIntExtra(PushManager.EXTRA_ERROR_CODE, 0);
        List<String> tags = intent.getStringArrayListExtra(PushManager.EXTRA_TAGS);
        List<String> failed = new ArrayList<>();
        String requestId = intent.getStringExtra(PushManager.EXTRA_REQUEST_ID);
        if (PushManager.ACTION_MESSAGE.equals(intent.getAction())) {
            onMessage(context, intent.getStringExtra(PushManager.EXTRA_MESSAGE),
                    intent.getStringExtra(PushManager.EXTRA_CUSTOM_CONTENT));
            return;
        }
        String method = intent.getStringExtra(PushManager.EXTRA_METHOD);
        if (PushManager.METHOD_BIND.equals(method)) {
            onBind(context, code, intent.getStringExtra(PushManager.EXTRA_APP_ID),
                    intent.getStringExtra(PushManager.EXTRA_USER_ID),
                    intent.getStringExtra(PushManager.EXTRA_CHANNEL_ID), requestId);
        } else if (PushManager.METHOD_SET_TAGS.equals(method)) {
            onSetTags(context, code, tags, failed, requestId);
        } else if (PushManager.METHOD_DEL_TAGS.equals(method)) {
            onDelTags(context, code, tags, failed, requestId);
        } else if (PushManager.METHOD_LIST_TAGS.equals(method)) {
            onListTags(context, code, tags, requestId);
        }
    }

    public abstract void onBind(Context context, int errorCode, String appId, String userId, String channelId, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);

    public abstract void onNotificationArrived(Context context, String title, String description, String customContentString);
}
