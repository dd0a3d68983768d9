/*
 * Base for push message types. Subclasses parse their content from a JSON object or string and
 * decide on and perform the display. The shared fields carry ids, timing and delivery limits.
 */
package com.obmeria.moviehunter.push.message;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A parsed push message. PushMessageParser fills the common fields; the type reads its content.
 * Serializable, as the queue hands it to PushHandlerService in an intent.
 */
public abstract class PushMessage implements Serializable {
	public String rawJson;
	public int msgType;
	public int msgId;
	/** Allowed network types as NetworkUtils flags. */
	public int netTypes;
	public long serverTime;
	public long receiveTime;
	public long processTime;
	public long intervalMillis;
	/** Delay before a message held while the screen was off is shown; below 0 it is not held. */
	public long lazyTime;
	/** Epoch ms after which the message is dropped; 0 never. */
	public long expiresTime;

	public abstract void fromJson(JSONObject json);

	public abstract void fromJsonString(String json) throws JSONException;

	public abstract boolean shouldShow(Context context);

	public abstract void show(Context context);

	/**
	 * Validity defaults to the display check; a subclass can override it to apply other rules.
	 */
	public boolean isValid(Context context) {
		return shouldShow(context);
	}

	/**
	 * Delivery defaults to showing the message at once.
	 */
	public void deliver(Context context) {
		show(context);
	}
}
