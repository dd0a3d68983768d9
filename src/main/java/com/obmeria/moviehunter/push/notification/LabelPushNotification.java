package com.obmeria.moviehunter.push.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.obmeria.moviehunter.push.message.LabelMessage;
import com.obmeria.moviehunter.stat.StatReceiver;
import com.obmeria.moviehunter.ui.label.LabelDetailActivity;

/**
 * Tapping opens the label detail screen for labelId; dismissing reports the message id to
 * StatReceiver.
 */
public class LabelPushNotification extends PushNotification
{
    private final LabelMessage labelMessage;

    public LabelPushNotification(Context context, LabelMessage message)
    {
        super(context, message);
        labelMessage = message;
    }

    @Override
    public PendingIntent buildContentIntent()
    {
        Intent intent = new Intent(context, LabelDetailActivity.class);
        intent.putExtra("label_id", labelMessage.labelId);
        intent.putExtra("start_by_who", 1002);
        intent.putExtra("start_by_res_id", labelMessage.msgId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // PendingIntent matching ignores extras, so the message id is the request code: a later
        // push, shown or dropped, leaves the extras of this one alone.
        return PendingIntent.getActivity(context, labelMessage.msgId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public PendingIntent buildDeleteIntent()
    {
        Intent intent = new Intent("com.obmeria.moviehunter.NOTIF_PUSH_DELETE");
        intent.setClassName(context.getPackageName(), StatReceiver.class.getName());
        intent.putExtra("push_msg_id", labelMessage.msgId);
        // Same matching rule: the message id as request code keeps this delete intent's id.
        return PendingIntent.getBroadcast(context, labelMessage.msgId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
