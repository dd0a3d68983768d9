/*
 * Records analytics events as small JSON records made of key "i", type tag "t" and value "v",
 * handing each to the inherited append, and later turns the stored file into one upload payload.
 * buildPayload reads the stored text back. parseEvents then decodes each tab-separated Base64
 * record and collapses records that share a key through mergeEvent. The merged list is wrapped
 * with time, app version, uuid and channel. The type tag written by each add method decides how
 * mergeEvent later combines repeats of that key.
 */
package com.taldatec.statistic.event;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.taldatec.statistic.StatCore;
import com.taldatec.statistic.common.StatFile;
import com.taldatec.statistic.common.StatWriter;
import com.taldatec.statistic.util.StatUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventFile extends StatFile {

	public EventFile(Context c, String fileName, StatWriter writer) {
		super(c, fileName, writer);
	}

	/**
	 * The value goes into a one-element array so that mergeEvent can later append further values
	 * of the same key to it.
	 */
	public void addIntList(String key,int newInt) {
        JSONObject obj = new JSONObject();
        JSONArray array = new JSONArray();
        try {
        	obj.put("i", key);
              obj.put("t", "nl"); // new int list
              array.put(newInt);
              obj.put("v", array);
              append(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
	
	public void addString(String key,String newString) {
        JSONObject obj = new JSONObject();
        try {
        	obj.put("i", key);
              obj.put("t", "s"); // new string
              obj.put("v", newString);
              append(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
	
	public void addJson(String key,JSONObject newJson) {
        JSONObject obj = new JSONObject();
        try {
        	obj.put("i", key);
              obj.put("t", "j"); // new json
              obj.put("v", newJson);
              append(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
	
	public void addStringList(String key,String newString) {
        JSONObject obj = new JSONObject();
        JSONArray array = new JSONArray();
        try {
        	obj.put("i", key); 
              obj.put("t", "sl"); // new string list
              array.put(newString);
              obj.put("v", array);
              append(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Writes a count of 1; mergeEvent sums repeats, so three calls for "open" end up as one record
	 * whose v is 3.
	 */
	public void addIncrement(String key) {
        JSONObject obj = new JSONObject();
        try {
        	obj.put("i", key); // Event Key
               obj.put("t", "i"); // increment int
               obj.put("v", 1);
               append(obj);
        } catch (JSONException e) {
           e.printStackTrace();
        }
    }

	@Override
	@SuppressLint("SimpleDateFormat")
	public String buildPayload() {
		
		JSONObject payload =new JSONObject();
		JSONArray action = new JSONArray();
        // Taken when the payload is built, so "time" marks when the upload was prepared, not when
        // the events were recorded.
        String realTimestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String uuid = StatCore.getUuid();
        String channel = StatCore.getChannel();
		String currentPayload = readContent();
		// Null tells the caller there is nothing to send; the same happens below when no record
		// could be decoded.
		if(TextUtils.isEmpty(currentPayload)){
			return null;
		}
		action = parseEvents(currentPayload);
		if(action.length()==0){
			return null;
		}
		try {
			payload.put("time", realTimestamp);
			payload.put("version", StatUtils.getVersionName(context));
			payload.put("uuid", uuid);
			payload.put("channel", channel);
			payload.put("action", action);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		return payload.toString();
	}

	// Decodes the tab-separated Base64 records and merges those with the same key
	private JSONArray parseEvents(String s){
		
		Map<String,JSONObject> eventMap = new HashMap<String,JSONObject>();
		JSONArray eventList = new JSONArray();
		String[] events = s.split("\t");
		for(String str:events){
			// Empty pieces, such as the one after a trailing tab, are skipped.
			if(!TextUtils.isEmpty(str)){
				// Any failure to decode or parse drops only this record; the others still go into
				// the payload.
				try{
					byte[] data = Base64.decode(str, Base64.DEFAULT);
					// Decodes the bytes with the platform default charset.
					String event = new String(data);
					JSONObject nextEvent = new JSONObject(event);
					String key=nextEvent.optString("i");
					JSONObject e=eventMap.get(key);
					// The first record seen for a key becomes the merge target, so its type tag
					// governs every later record with that key.
					if(e==null){
						eventMap.put(key, nextEvent);
					}
					else{
						mergeEvent(e, nextEvent);
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		// Entries come out in HashMap order, so the action array does not keep the order in which
		// events were recorded.
		for(Map.Entry<String, JSONObject> i:eventMap.entrySet()){
			eventList.put(i.getValue());
		}
		return eventList;
	}
	
	/**
	 * Folds src into dest in place, by dest's tag: "i" adds the two values, so 2 and 1 give 3;
	 * "nl" and "sl" append src's elements, so ["a"] then ["b"] gives ["a","b"]; "n" and "s" keep
	 * the newer value. Any other tag, "j" included, leaves dest unchanged, so the first value
	 * recorded for that key is kept.
	 */
	private void mergeEvent(JSONObject dest,JSONObject src) throws JSONException{
		if(dest!=null&&src!=null){
			String type = dest.getString("t");
			if("i".equals(type)){
				int d=dest.optInt("v");
				// optInt yields 0 when src holds no number under "v", so a record with a
				// mismatched value adds nothing to the sum.
				int s=src.optInt("v");
				dest.put("v",(d+s));
			}
			else if("nl".equals(type)||"sl".equals(type)){
				JSONArray dv=dest.optJSONArray("v");
				JSONArray sv=src.optJSONArray("v");
 				int len=sv.length();
 				for(int i=0;i<len;i++){
 					dv.put(sv.opt(i));
 				}
			}
			else if("n".equals(type)||"s".equals(type)){
				dest.put("v", src.opt("v"));
			}
		}
	}

}
