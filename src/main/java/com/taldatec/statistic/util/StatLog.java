/*
 * Debug messages appear only in StatCore's debug mode; log always writes at warning level.
 */
package com.taldatec.statistic.util;

import android.util.Log;

import com.taldatec.statistic.StatCore;

public class StatLog {

	public static void debug(String tag, String msg) {
		if (StatCore.isDebug()) {
			Log.d(tag, msg);
		}
	}

	public static void log(String tag, String msg) {
		Log.w(tag, msg);
	}
}
