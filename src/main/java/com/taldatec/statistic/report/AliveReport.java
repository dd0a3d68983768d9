/*
 * Builds the "alive" report, which carries only the common BaseReport fields; isNeedless always
 * returns false.
 */
package com.taldatec.statistic.report;

import android.content.Context;

import org.json.JSONObject;

/**
 * 在线
 */
public class AliveReport extends BaseReport {

	@Override
	public JSONObject toJson() {
		return super.toJson();
	}

	@Override
	public void init(Context context) {
		super.init(context);
	}

	@Override
	public final String getType() {
		return "alive";
	}

	public boolean isNeedless() {
		return false;
	}
}
