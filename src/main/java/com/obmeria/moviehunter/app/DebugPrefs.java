/*
 * Holds debug-only values in the private "debug_prefs" store, created once from the application
 * context in the same way as AppPrefs. The timeline fingerprint reads back as null when none has
 * been saved.
 */
package com.obmeria.moviehunter.app;

import android.content.Context;

import com.taldatec.common.prefs.PrefsBase;

public class DebugPrefs extends PrefsBase {
	private static volatile DebugPrefs instance;

	private DebugPrefs(Context context) {
		super(context, "debug_prefs", Context.MODE_PRIVATE);
	}

	public static DebugPrefs getInstance(Context context) {
		if (instance == null) {
			synchronized (AppPrefs.class) {
				if (instance == null) {
					Context appContext = context.getApplicationContext();
					instance = new DebugPrefs(appContext);
				}
			}
		}
		return instance;
	}

	public String getTimelineFingerprint() {
		return getStringOrDefault("timeline_fingerprint", null);
	}

	public void setTimelineFingerprint(String fingerprint) {
		putString("timeline_fingerprint", fingerprint);
	}
}
