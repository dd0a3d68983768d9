/*
 * Plain holder of the device's push registration and environment fields. toJson serializes it into
 * one JSON object with snake_case id keys and a nested tags object.
 */
package com.obmeria.moviehunter.push.userinfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	public String appId;
	public String userId;
	public String channelId;
	public HashMap<String, String> tags;
	public String cuid;
	public String version;
	public String channel;
	public String country;
	
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		// JSONObject.put with a null value removes the key, so unset fields are left out rather
		// than sent as null.
		json.put("app_id", this.appId);
		json.put("channel_id", this.channelId);
		json.put("user_id", this.userId);
		
		JSONObject tagJson = new JSONObject();
		// Each map entry becomes one property of the nested tags object, and a null map gives an
		// empty object.
		if (this.tags != null) {
			for (Map.Entry<String, String> entry : this.tags.entrySet()) {
				tagJson.put(entry.getKey(), entry.getValue());
			}
		}
		json.put("tags", tagJson);
		json.put("cuid", this.cuid);
		json.put("version", this.version);
		json.put("channel", this.channel);
		json.put("country", this.country);
		
		return json;
	}
	
}
