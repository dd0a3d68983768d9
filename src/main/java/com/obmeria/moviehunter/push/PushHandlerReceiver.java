/*
 * Receives the push service's callbacks and turns them into local state changes and work. A bind
 * result is written to `PushPrefs`; on success the ids go to `PushRegistrar`, which posts user
 * info and asks for the tag list, and on failure a delayed retry is scheduled. Tag set, delete and
 * list results feed `PushRegistrar`'s tag bookkeeping. Incoming messages are handed to
 * `PushHandlerService` through an explicit intent for parsing and delivery.
 */
package com.obmeria.moviehunter.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.taldatec.statistic.StatCore;

import java.util.List;

public class PushHandlerReceiver extends PushMessageReceiver {

    public final static String TAG = PushHandlerReceiver.class.getSimpleName();

    @Override
    public void onBind(Context context, int errorCode, String appId, String userId, String channelId, String requestId) {
        PushPrefs prefs = PushPrefs.getInstance(context);
        // An `errorCode` of 0 is treated as success. The API key string is stored so that
        // `ensureRegistered` can later spot a binding made under a different key and bind again.
        if (errorCode == 0) {
            prefs.setHasBindPush(true);
            prefs.setBindPushApiKey("YOUR_BAIDU_PUSH_API_KEY");
            PushRegistrar pushRegistrar = PushRegistrar.getInstance(context);
            pushRegistrar.bindPush(appId, userId, channelId);
            // Passing false skips the ten-minute throttle, so the tag list is requested at once
            // and `onListTags` then reconciles it.
            pushRegistrar.requestTagList(false);
        } else {
            prefs.setHasBindPush(false);
            prefs.setBindPushApiKey("");
            PushRegistrar pushRegistrar = PushRegistrar.getInstance(context);
            // Retries back off at 10, 100 and 1000 seconds, then stop until a successful
            // `bindPush` resets the count.
            pushRegistrar.scheduleRetry();
        }
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        // A failed unbind leaves the stored bind state as it was.
        if (errorCode == 0) {
            PushPrefs prefs = PushPrefs.getInstance(context);
            prefs.setHasBindPush(false);
            prefs.setBindPushApiKey("");
            // clear info
        }
    }

    @Override
    public void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {
        PushRegistrar pushRegistrar = PushRegistrar.getInstance(context);
        // `errorCode` and `failTags` are not consulted. Only tags reported as succeeded reach the
        // stored tag state.
        pushRegistrar.saveTagChanges(successTags, null);
    }

    @Override
    public void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {
        PushRegistrar pushRegistrar = PushRegistrar.getInstance(context);
        pushRegistrar.saveTagChanges(null, successTags);
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
        if (errorCode == 0) {
            PushRegistrar pushRegistrar = PushRegistrar.getInstance(context);
            // An empty or missing server list means nothing is set remotely, so all three local
            // tags are sent again instead of being diffed.
            if (tags == null || tags.size() == 0) {
                pushRegistrar.reapplyTags();
            } else {
                pushRegistrar.updateTags(tags);
            }
        }
    }

    @Override
    public void onMessage(Context context, String message, String customContentString) {
        String messageString = message;
        // Custom content wins over the plain message. For example, message "hi" with a non-empty
        // custom string forwards the custom string.
        if (!TextUtils.isEmpty(customContentString)) {
            messageString = customContentString;
        }
        if (!TextUtils.isEmpty(messageString)) {
            // The event is recorded only when there is text to hand over. Empty pushes are dropped
            // here.
            StatCore.recordEvent("notif_push_rec");
            Intent service = new Intent(PushHandlerService.ACTION_HANDLE_ORIGIN_MESSAGE);
            // The explicit class name keeps the intent inside this app's package.
            service.setClassName(context.getPackageName(), PushHandlerService.class.getName());
            service.putExtra(PushHandlerService.EXTRA_ORIGIN_MESSAGE, messageString);
            context.startService(service);
        }
    }

    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContentString) {
        // 不处理
    }

    @Override
    public void onNotificationArrived(Context context, String title, String description, String customContentString) {
        // 不处理
    }
}
