/*
 * Push message of type 3 that keeps only the common notification fields, builds a
 * MainPushNotification for itself and calls its loadBitmaps.
 */
package com.obmeria.moviehunter.push.message;

import android.content.Context;

import com.obmeria.moviehunter.push.notification.MainPushNotification;

import org.json.JSONObject;

public class GenericMessage extends NotificationMessage {

	@Override
	public void show(Context context) {
		MainPushNotification notification = new MainPushNotification(context, this);
		notification.loadBitmaps();
		
	}


	@Override
	public void fromJson(JSONObject json) {
		// Adds no fields of its own, so only the base class fields are read.
		super.fromJson(json);
	}
	

}
