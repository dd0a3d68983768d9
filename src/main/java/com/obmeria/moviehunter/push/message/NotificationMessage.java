/*
 * Base for the displayable push messages: it fills the common text and image fields from a JSON
 * content object and decides whether a message may be shown now. shouldShow requires three things:
 * the throttle interval has passed, the message has not expired, and the current network type is
 * among the allowed ones. recordShowTime stamps the same throttle key, so the interval is measured
 * from the time that call stores.
 */
package com.obmeria.moviehunter.push.message;

import android.content.Context;

import com.taldatec.common.network.NetworkUtils;
import com.obmeria.moviehunter.common.util.ThrottleHelper;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationMessage extends PushMessage {
	public String title;
	public String content;
	public String picture;
	public String icon;
	public String resId;
	
	@Override
	public void fromJsonString(String json) throws JSONException {
		// Throws JSONException when the string is not a JSON object, and PushMessageParser catches
		// it and returns null.
		fromJson(new JSONObject(json));
	}
	

	@Override
	public void fromJson(JSONObject json) {
		title = json.optString("title");
		content = json.optString("content");
		icon = json.optString("icon");
		picture = json.optString("picture");
		resId = json.optString("resid");
	}
	

	@Override
	public boolean shouldShow(Context context) {
		boolean should = false;
		
		// The key is a literal in the base class, so every notification type shares one throttle:
		// a show of any type delays the next message of all types.
		should = ThrottleHelper.isIntervalElapsed(context, "key_notif_push_msg_show", this.intervalMillis);
		if (should) {
			
			long currTime = System.currentTimeMillis();
			// An expiresTime of zero or below means no expiry, and the parser defaults it to 0.
			// E.g. expiresTime 1000 with a current time of 1001 suppresses the message.
			if (this.expiresTime > 0) {
				if (currTime > this.expiresTime) {
					should = false;
				}
				
			}
			
			if (should) {
				// netTypes is the bit mask built by PushMessageParser.parseNetTypes.
				should = NetworkUtils.isNetworkTypeIn(context, this.netTypes);
			}
			
			
		}
		
		return should;
		
	}
	

	public void recordShowTime(Context context) {
		ThrottleHelper.recordTime(context, "key_notif_push_msg_show");
	}
	
	@Override
	public String toString() {
		// Serializes only the content fields, not routing fields such as msgType or interval.
		JSONObject json = new JSONObject();
		try {
			json.put("title", title);
			json.put("content", content);
			json.put("icon", icon);
			json.put("picture", picture);
			json.put("resid", resId);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json.toString();
	}
	

}
