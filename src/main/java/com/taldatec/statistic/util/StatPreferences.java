/*
 * Persists the statistics state in one private preferences file, fetched through StatCore's
 * context on every access, so StatCore must hold a context first. The stored version lets the
 * report scheduler tell a first start or an update apart from a plain restart.
 */
package com.taldatec.statistic.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.taldatec.statistic.StatCore;

/**
 * The statistics state kept across starts, in StatCore's context.
 */
public class StatPreferences {

	private static final String PREFS_NAME = "stat_prefs";
	private static final String KEY_WAITING_FOR_NETWORK = "waiting_for_network";
	private static final String KEY_PREVIOUS_VERSION = "previous_version";

	private static final StatPreferences instance = new StatPreferences();

	public static StatPreferences getInstance() {
		return instance;
	}

	/**
	 * Looked up on each call rather than kept, so this singleton holds no context of its own.
	 */
	private SharedPreferences prefs() {
		return StatCore.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public boolean isWaitingForNetwork() {
		return prefs().getBoolean(KEY_WAITING_FOR_NETWORK, false);
	}

	public void setWaitingForNetwork(boolean waiting) {
		// apply updates the in-memory value at once and writes it to disk in the background.
		prefs().edit().putBoolean(KEY_WAITING_FOR_NETWORK, waiting).apply();
	}

	/**
	 * The version name of the last start, null before the first.
	 */
	public String getPreviousVersion() {
		return prefs().getString(KEY_PREVIOUS_VERSION, null);
	}

	public void setPreviousVersion(String version) {
		prefs().edit().putString(KEY_PREVIOUS_VERSION, version).apply();
	}
}
