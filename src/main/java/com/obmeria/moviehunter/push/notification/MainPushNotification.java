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
    private final GenericMessage message2;

    public MainPushNotification(Context context, GenericMessage message)
    {
        super(context, message);
        message2 = message;
    }

    @Override
    public PendingIntent buildContentIntent()
    {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("start_by_who", 1002);
        intent.putExtra("start_by_res_id", message2.msgId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // PendingIntent matching ignores extras. With request code 0 and FLAG_UPDATE_CURRENT, a
        // newer push replaces the extras of any earlier one still showing.
        return PendingIntent.getActivity(context, /* no requestCode */
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public PendingIntent buildDeleteIntent()
    {
        Intent intent = new Intent("com.obmeria.moviehunter.NOTIF_PUSH_DELETE");
        intent.setClassName(context.getPackageName(), StatReceiver.class.getName());
        intent.putExtra("push_msg_id", message2.msgId);
        // Same matching rule: a later push's id overwrites the extras of this delete intent.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
