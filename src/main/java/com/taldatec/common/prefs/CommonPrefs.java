/*
 * Process-wide singleton over the private "mobo_common" preferences file, with a getter and setter
 * for each of three string keys.
 */
package com.taldatec.common.prefs;

import android.content.Context;

public class CommonPrefs extends PrefsBase {
	
	private static volatile CommonPrefs instance;
	
	private CommonPrefs(Context context) {
		super(context, "mobo_common", Context.MODE_PRIVATE);
	}
	
	public static synchronized CommonPrefs getInstance(Context context) {
		if(instance == null) {
			// Only the application context is kept, so the singleton does not hold an Activity
			// alive; the synchronized getInstance ensures concurrent first calls create one
			// instance.
			instance = new CommonPrefs(context.getApplicationContext());
		}
		return instance;
	}
	
	private static final String KEY_UUID = "uuid";
	private static final String KEY_LOG_CPU_INFO = "log_cpu_info";
	private static final String KEY_ORIGIN_CHANNEL = "origin_channel";

	public String getUuid() {
		return getString(KEY_UUID);
	}
	
	public void setUuid(String uuid) {
		putString(KEY_UUID, uuid);
	}

	public String getLogCpuInfo() {
		return getString(KEY_LOG_CPU_INFO);
	}
	
	public void setLogCpuInfo(String cpuInfo) {
		putString(KEY_LOG_CPU_INFO, cpuInfo);
	}
	
	public String getOriginChannel() {
		return getString(KEY_ORIGIN_CHANNEL);
	}
	
	public void setOriginChannel(String channel) {
		putString(KEY_ORIGIN_CHANNEL, channel);
	}
}
