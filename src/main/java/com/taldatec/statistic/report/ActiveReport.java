/*
 * Builds the "active" report, which carries only the common BaseReport fields; its overrides just
 * call the parent.
 */
package com.taldatec.statistic.report;

import android.content.Context;

import org.json.JSONObject;

/**
 * 起动
 */
public class ActiveReport extends BaseReport {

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
		return "active";
	}
}
