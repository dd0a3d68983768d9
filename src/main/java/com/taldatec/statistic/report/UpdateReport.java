/*
 * Builds the "update" report, which adds the app version stored before the update, read from
 * StatPreferences during init, to the common fields.
 */
package com.taldatec.statistic.report;

import android.content.Context;

import com.taldatec.statistic.util.StatPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新
 */
public class UpdateReport extends BaseReport {
	
	public String previousVersion;

	@Override
	public JSONObject toJson() {
		JSONObject obj = super.toJson();
		try {
			// The key is left out when no previous version was stored, since org.json drops null
			// values.
			obj.put("verBrefore", this.previousVersion);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public void init(Context context) {
		super.init(context);
		this.previousVersion = StatPreferences.getInstance().getPreviousVersion();
	}

	@Override
	public final String getType() {
		return "update";
	}
}
