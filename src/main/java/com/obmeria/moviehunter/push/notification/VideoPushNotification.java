package com.obmeria.moviehunter.push.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.obmeria.moviehunter.push.message.VideoMessage;
import com.obmeria.moviehunter.stat.StatReceiver;
import com.obmeria.moviehunter.ui.detail.VideoDetailActivity;

/**
 * Tapping opens the video detail screen for videoId; dismissing reports the message id to
 * StatReceiver.
 */
public class VideoPushNotification extends PushNotification
{
    private final VideoMessage videoMessage;

    public VideoPushNotification(Context context, VideoMessage message)
    {
        super(context, message);
        videoMessage = message;
    }

    @Override
    public PendingIntent buildContentIntent()
    {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("video_id", videoMessage.videoId);
        intent.putExtra("start_by_who", 1002);
        intent.putExtra("start_by_res_id", videoMessage.msgId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // PendingIntent matching ignores extras, so the message id is the request code: a later
        // push, shown or dropped, leaves the extras of this one alone.
        return PendingIntent.getActivity(context, videoMessage.msgId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public PendingIntent buildDeleteIntent()
    {
        Intent intent = new Intent("com.obmeria.moviehunter.NOTIF_PUSH_DELETE");
        intent.setClassName(context.getPackageName(), StatReceiver.class.getName());
        intent.putExtra("push_msg_id", videoMessage.msgId);
        // Same matching rule: the message id as request code keeps this delete intent's id.
        return PendingIntent.getBroadcast(context, videoMessage.msgId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
