/*
 * Serves as the common base of the statistic reports. init captures time, ids, app version,
 * network and device fields, and toJson writes them under short keys with the subclass's getType
 * as "type". Subclasses call super.init and super.toJson first, then add their own fields. onSent
 * is an empty hook.
 */
package com.taldatec.statistic.report;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.taldatec.statistic.StatCore;
import com.taldatec.statistic.util.StatUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseReport {

	/**
	 * Wall-clock milliseconds at the moment init ran.
	 */
	public long time;
	public String uid;
	public String channel;
	public String appVerName;
	public int appVer;
	public String appBuild;

	public String netType;
	public String netCountryIso;
	public String model;
	public String osRelease;

	public String countryIso;

	public JSONObject toJson() {

		JSONObject obj = new JSONObject();
		try {

			obj.put("c_time", time);
			obj.put("type", getType());
			obj.put("uid", uid);
			obj.put("chn", channel);
			obj.put("appVerN", appVerName);
			obj.put("appVer", appVer);
			obj.put("appBN", appBuild);

			obj.put("netType", netType);
			obj.put("netCI", netCountryIso);
			obj.put("model", model);
			obj.put("verRel", osRelease);

			// countryIso is written only when non-empty; null fields are dropped by org.json
			// anyway.
			if (!TextUtils.isEmpty(countryIso))
				obj.put("countryIso", countryIso);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}

	public void init(Context context) {
		this.time = System.currentTimeMillis();
		this.uid = StatCore.getUuid();
		this.channel = StatCore.getChannel();
		this.appVerName = StatUtils.getVersionName(context);
		this.appVer = StatUtils.getVersionCode(context);
		this.appBuild = StatCore.getAppBuild();

		// Used here only for the network country.
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		this.netType = StatUtils.getNetworkType(context);
		this.netCountryIso = tm.getNetworkCountryIso();// 仅与网络运营商相关
		this.countryIso = StatCore.getCountryIso();
		this.model = Build.MODEL;
		this.osRelease = Build.VERSION.RELEASE;
	}

	public void onSent() {
		// do nothing
	}

	public abstract String getType();

}
