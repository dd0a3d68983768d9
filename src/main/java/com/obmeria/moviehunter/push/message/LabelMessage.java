/*
 * Push message of type 1 that carries a label id on top of the common notification fields, builds
 * a LabelPushNotification for itself and calls its loadBitmaps.
 */
package com.obmeria.moviehunter.push.message;

import android.content.Context;

import com.obmeria.moviehunter.push.notification.LabelPushNotification;

import org.json.JSONObject;

public class LabelMessage extends NotificationMessage {
	public String labelId;
	
	@Override
	public void show(Context context) {
		LabelPushNotification notification = new LabelPushNotification(context, this);
		notification.loadBitmaps();
		
	}

	@Override
	public void fromJson(JSONObject json) {
		super.fromJson(json);
		// optString yields an empty string, not null, when label_id is absent.
		labelId = json.optString("label_id");
	}
	

}
