/*
 * Turns a raw push payload into a concrete PushMessage. msgType picks the subclass (1 label, 2
 * video, 3 generic), and populateFields copies the routing and timing fields from the root.
 * msgContent, given either as a nested object or as a JSON-encoded string, then fills the subclass
 * fields. An unknown type or any parse exception yields null.
 */
package com.obmeria.moviehunter.push.message;

import android.text.TextUtils;

import com.taldatec.common.logging.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushMessageParser {
	public static final String TAG = PushMessageParser.class.getSimpleName();
	
	/**
	 * Maps server network codes 1 to 6 onto one bit each: 1 to bit 0, 2 to bit 3, 3 to bit 2, 4 to
	 * bit 1, 5 to bit 4 and 6 to bit 5. Unknown codes add nothing, so an array holding only
	 * unknown codes gives 0. E.g. [1,3] gives binary 101 = 5.
	 */
	private static int parseNetTypes(JSONArray arr) {
		int netTypes = 0;
		if (arr != null && arr.length() > 0) {
			int len = arr.length();
			for (int i = 0; i < len; i++) {
				int type = arr.optInt(i, -1);
				switch (type) {
				case 1:
					netTypes = netTypes | (1);
					break;
				case 2:
					netTypes = netTypes | (1 << 3);
					break;
				case 3:
					netTypes = netTypes | (1 << 2);
					break;
				case 4:
					netTypes = netTypes | (1 << 1);
					break;
				case 5:
					netTypes = netTypes | (1 << 4);
					break;
				case 6:
					netTypes = netTypes | (1 << 5);
					break;
				default:
					break;
				}

			}
		} else {
			// A missing or empty array allows every network: (1 << 6) - 1 = 63 sets all six bits.
			netTypes = (1 << 6) - 1;
		}
		
		return netTypes;
	}
	
	public static PushMessage parseMessage(String json) {
		PushMessage pushMessage = null;
		try {
			JSONObject root = new JSONObject(json);
			
			// A missing msgType reads as 0, which matches no case, so the method returns null.
			int msgType = root.optInt("msgType", 0);
			
			switch (msgType) {
			case 3:
				pushMessage = new GenericMessage();
				break;
				
			case 1:
				pushMessage = new LabelMessage();
				break;
				
			case 2:
				pushMessage = new VideoMessage();				
				break;
			
			default:
				break;
			}
			
			if (pushMessage != null) {
				pushMessage.rawJson = json;
				populateFields(pushMessage, msgType, root);
				
				LogUtil.logDebugTagged(TAG, "parseFromJson pushMessage type="+msgType);
				
				JSONObject msgContent = root.optJSONObject("msgContent");
				// When msgContent is absent or an empty object, the string branch runs instead.
				// There a JSON-encoded string is parsed, while an absent key gives an empty string
				// and leaves the content fields null.
				if (msgContent != null && msgContent.length() > 0) {
					pushMessage.fromJson(msgContent);
				} else {
					String content = root.optString("msgContent");
					if (!TextUtils.isEmpty(content)) {
						pushMessage.fromJsonString(content);
					}
				}
				
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// Catching Exception means a malformed payload or msgContent string returns null
			// rather than a partly filled message.
			pushMessage = null;
		}
		return pushMessage;
	}

	private static void populateFields(PushMessage message, int msgType, JSONObject root) {
		message.msgType = msgType;
		message.msgId = root.optInt("msgId");
		message.netTypes = parseNetTypes(root.optJSONArray("netType"));
		message.serverTime = root.optLong("serverTime");
		message.receiveTime = System.currentTimeMillis();
		message.processTime = root.optLong("processTime");
		// The throttle interval defaults to 60000 ms, one minute.
		message.intervalMillis = root.optLong("interval", 60000L);
		
		// lazyTime defaults to -1, and expiresTime defaults to 0, the value shouldShow treats as
		// never expiring.
		message.lazyTime = root.optLong("lazyTime", -1);
		message.expiresTime = root.optLong("expiresTime", 0);
	}
	

	
}
