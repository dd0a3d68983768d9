/*
 * Wraps the private "application_prefs" store as one process-wide instance; per-video values use a
 * prefix plus the video id as key, so "mood_" and "v1" give "mood_v1".
 */
package com.obmeria.moviehunter.app;

import android.content.Context;

import com.taldatec.common.prefs.PrefsBase;

public class AppPrefs extends PrefsBase {

	private static volatile AppPrefs instance;

	private AppPrefs(Context context) {
		super(context, "application_prefs", Context.MODE_PRIVATE);
	}

	/**
	 * Double-checked locking creates a single instance, and only the application context is kept,
	 * not the one passed in.
	 */
	public static AppPrefs getInstance(Context context) {
		if (instance == null) {
			synchronized (AppPrefs.class) {
				if (instance == null) {
					Context appContext = context.getApplicationContext();
					instance = new AppPrefs(appContext);
				}
			}
		}
		return instance;
	}

	public void setTagSubscribeDone(boolean done) {
		putBoolean("is_tag_subscribe_done", done);
	}

	public void setMood(String videoId, int value) {
		putInt("mood_" + videoId, value);
	}

	public void setCommentDraft(String videoId, String content) {
		putString("comment_draft_" + videoId, content);
	}

	public String getCommentDraft(String videoId) {
		return getString("comment_draft_" + videoId);
	}

	public String getCustomDomainName() {
		return getString("custom_domain_name");
	}

	public boolean isTagSubscribeDone() {
		return getBoolean("is_tag_subscribe_done", false);
	}

	/**
	 * Passes -1 as the default, which marks a video with no stored mood.
	 */
	public int getMood(String videoId) {
		return getInt("mood_" + videoId, -1);
	}


}
