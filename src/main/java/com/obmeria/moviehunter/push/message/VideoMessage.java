/*
 * Push message of type 2 that adds a video id to the common notification fields, builds a
 * VideoPushNotification for itself and calls its loadBitmaps.
 */
package com.obmeria.moviehunter.push.message;

import android.content.Context;

import com.obmeria.moviehunter.push.notification.VideoPushNotification;

import org.json.JSONObject;

public class VideoMessage extends NotificationMessage {
	public String videoId;

	@Override
	public void show(Context context) {
		VideoPushNotification notification = new
		VideoPushNotification(context, this);
		notification.loadBitmaps();

	}

	@Override
	public void fromJson(JSONObject json) {
		super.fromJson(json);
		// An absent video_id becomes an empty string through optString.
		videoId = json.optString("video_id");
	}

}
