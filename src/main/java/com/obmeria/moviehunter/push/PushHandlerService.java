/*
 * Processes push messages off the receiver's thread, one intent at a time. Raw text from
 * `PushHandlerReceiver` is parsed into a `PushMessage`, which `PushMessageQueue` either takes for
 * later or which is delivered at once if it is still valid. A second action carries an already
 * parsed `PushMessage` as a Serializable extra; it saves the queue's state and then delivers that
 * message if valid.
 */
package com.obmeria.moviehunter.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.taldatec.common.async.StoreIntentService;
import com.taldatec.common.logging.LogUtil;
import com.obmeria.moviehunter.push.message.PushMessage;
import com.obmeria.moviehunter.push.message.PushMessageParser;
import com.obmeria.moviehunter.push.queue.PushMessageQueue;

public class PushHandlerService extends StoreIntentService {

    public static final String ACTION_HANDLE_ORIGIN_MESSAGE = "com.obmeria.moviehunter.push.action.HANDLE_ORIGIN_MESSAGE";

    public static final String ACTION_HANDLE_ENQUEUE_MESSAGE = "com.obmeria.moviehunter.push.action.HANDLE_ENQUEUE_MESSAGE";

    public static final String EXTRA_ORIGIN_MESSAGE = "extra_origin_message";

    public static final String EXTRA_ENQUEUE_MESSAGE = "extra_enqueue_message";


    public PushHandlerService() {
        super("PushHandlerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Null intents or intents without an action are ignored rather than failing.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        Context context = getApplicationContext();
        final String action = intent.getAction();
        if (ACTION_HANDLE_ORIGIN_MESSAGE.equals(action)) {
            final String message = intent.getStringExtra(EXTRA_ORIGIN_MESSAGE);
            if (TextUtils.isEmpty(message)) {
                LogUtil.logDebugTagged("PushHandlerService", "TextUtils.isEmpty(message)");
                return;
            }
            // An unparseable string yields null and the message is silently dropped.
            PushMessage pushMsg = PushMessageParser.parseMessage(message);
            if (pushMsg != null) {
                // A message the queue accepts is not checked with `isValid` here; only the direct
                // path validates before delivering.
                if (PushMessageQueue.getInstance().shouldQueue(pushMsg)) {
                    PushMessageQueue.getInstance().enqueue(pushMsg);
                } else {
                    if (pushMsg.isValid(context)) {
                        pushMsg.deliver(context);
                    }
                }
            }
        } else if (ACTION_HANDLE_ENQUEUE_MESSAGE.equals(action)) {
            // The queue is saved on every intent of this action, even when the extra is missing or
            // the message is invalid.
            PushMessageQueue.getInstance().saveAll();
            PushMessage pushMsg = (PushMessage) intent.getSerializableExtra(EXTRA_ENQUEUE_MESSAGE);
            if (pushMsg != null && pushMsg.isValid(context)) {
                pushMsg.deliver(context);
            }
        }
    }
}
