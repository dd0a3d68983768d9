/*
 * Wraps one named SharedPreferences file with typed get and put helpers. Each put or clear opens
 * its own editor and applies it straight away, so separate calls are not batched. Use edit() to
 * group several changes.
 */
package com.taldatec.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.SharedPreferencesCompat;

import java.util.Map;

abstract public class PrefsBase {
	protected Context context;
	protected SharedPreferences preferences;
	
	
	protected PrefsBase(Context context, String name, int mode) {
		// The lookup goes through the application context, so the stored Context never refers to
		// an Activity.
		this.context = context.getApplicationContext();
		preferences = this.context.getSharedPreferences(name, mode);
	}
	
	public void putString(String key, String value) {
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(key, value);
			PrefsBase.applyEditor(editor);
		}
	}
	
	public String getString(String key) {
		// An absent key returns the empty-string default, not null.
		return preferences.getString(key, "");
	}
	public String getStringOrDefault(String key, String defalutValue) {
		return preferences.getString(key, defalutValue);
	}

	public void putInt(String key, int value) {
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt(key, value);
			PrefsBase.applyEditor(editor);
		}
	}
	
	public int getInt(String key, int defaultValue) {
		return preferences.getInt(key, defaultValue);
	}

	public void putLong(String key, long value) {
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong(key, value);
			PrefsBase.applyEditor(editor);
		}
	}
	
	public long getLong(String key) {
		// An absent key reads as 0.
		return preferences.getLong(key, 0L);
	}
	public void putBoolean(String key, boolean value) {
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(key, value);
			PrefsBase.applyEditor(editor);
		}
	}
	
	public boolean getBoolean(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}
	
	public boolean getBooleanOrFalse(String key) {
		return preferences.getBoolean(key, false);
	}
	
	public Map<String, ?> getAll() {
		return preferences != null ? preferences.getAll() : null;
	}
	public void clear() {
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.clear();
			PrefsBase.applyEditor(editor);
		}
	}
	/**
	 * The caller owns this editor and must apply or commit it, or nothing is written.
	 */
	public SharedPreferences.Editor edit() {
		return preferences.edit();
	}

	/**
	 * Passes the editor to the support library's EditorCompat helper, which applies its pending
	 * changes.
	 */
	public static void applyEditor(final SharedPreferences.Editor editor) {
		SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
	}
}
