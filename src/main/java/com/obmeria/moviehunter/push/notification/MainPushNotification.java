package com.obmeria.moviehunter.push.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.obmeria.moviehunter.push.message.GenericMessage;
import com.obmeria.moviehunter.stat.StatReceiver;
import com.obmeria.moviehunter.ui.main.MainActivity;

/**
 * Tapping opens MainActivity; dismissing reports the message id to StatReceiver.
 */
public class MainPushNotification extends PushNotification
{
    private final GenericMessage genericMessage;

    public MainPushNotification(Context context, GenericMessage message)
    {
        super(context, message);
        genericMessage = message;
    }

    @Override
    public PendingIntent buildContentIntent()
    {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("start_by_who", 1002);
        intent.putExtra("start_by_res_id", genericMessage.msgId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // PendingIntent matching ignores extras, so the message id is the request code: a later
        // push, shown or dropped, leaves the extras of this one alone.
        return PendingIntent.getActivity(context, genericMessage.msgId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public PendingIntent buildDeleteIntent()
    {
        Intent intent = new Intent("com.obmeria.moviehunter.NOTIF_PUSH_DELETE");
        intent.setClassName(context.getPackageName(), StatReceiver.class.getName());
        intent.putExtra("push_msg_id", genericMessage.msgId);
        // Same matching rule: the message id as request code keeps this delete intent's id.
        return PendingIntent.getBroadcast(context, genericMessage.msgId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
