/*
 * A process-wide store that keeps, for each play event kind (click, start, complete, error), a
 * count and a "|"-joined string of video ids. The values live in memory and are mirrored into the
 * private "play_stat" preferences file. The constructor loads them, and each record method
 * increments the count, appends the id and applies both through one editor. The getters return the
 * in-memory values, splitting id strings back into arrays. PlayStatReporter reads these values and
 * calls reset after sending.
 */
package com.obmeria.moviehunter.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.taldatec.common.app.AppContext;
import com.taldatec.common.prefs.PrefsBase;
import com.obmeria.moviehunter.model.tag.VideoInfo;

/**
 * 播放相关统计存储
 */
public class PlayStatStore {

    private static final String TAG = PlayStatStore.class.getSimpleName();

    private int clickCount;
    private int startCount;
    private int completeCount;
    private int errorCount;
    private String clickIds;
    private String startIds;
    private String completeIds;
    private String errorIds;

    /**
     * Field initialisers run before the constructor body, so prefs is ready when loadCounts reads
     * it.
     */
    private PlayStatPrefs prefs = new PlayStatPrefs();

    private static volatile PlayStatStore instance;

    public PlayStatStore() {
        loadCounts();
    }

    public static PlayStatStore getInstance() {
        // Locks on every call, using the same class lock as reset.
        synchronized (PlayStatStore.class) {
            if (null == instance) instance = new PlayStatStore();
        }

        return instance;
    }

    /**
     * For example, appendId("a|b", "c") gives "a|b|c" and appendId("", "c") gives "c"; repeated
     * ids are kept.
     */
    private String appendId(String ids, String id) {
        String newIds = id;
        if (ids != null && ids.length() > 0) newIds = ids + "|" + id;
        return newIds;
    }

    private boolean isValidVideo(VideoInfo videoInfo) {
        return videoInfo != null && !TextUtils.isEmpty(videoInfo.videoId);
    }

    private void loadCounts() {
        clickCount = prefs.getInt("play_click_count", 0);
        startCount = prefs.getInt("play_start_count", 0);
        completeCount = prefs.getInt("play_complete_count", 0);
        errorCount = prefs.getInt("play_error_count", 0);

        // The empty-string defaults match what reset puts in memory, which the id getters' length
        // check depends on.
        clickIds = prefs.getStringOrDefault("play_click_ids", "");
        startIds = prefs.getStringOrDefault("play_start_ids", "");
        completeIds = prefs.getStringOrDefault("play_complete_ids", "");
        errorIds = prefs.getStringOrDefault("play_error_ids", "");
    }

    /**
     * 视频点击
     */
    public void recordClick(VideoInfo videoInfo) {
        if (isValidVideo(videoInfo)) {
            SharedPreferences.Editor editor = prefs.edit();
            // Each valid call adds exactly one to the count and one id to the list.
            clickCount++;
            editor.putInt("play_click_count", clickCount);
            clickIds = appendId(clickIds, videoInfo.videoId);
            editor.putString("play_click_ids", clickIds);
            // apply writes to disk asynchronously; the in-memory fields are already updated, so
            // getters see the new values at once.
            editor.apply();
        }
    }
    public int getClickCount() { return clickCount; }

    /**
     * 单一视频开始播放
     */
    public void recordStart(VideoInfo videoInfo) {
        if (isValidVideo(videoInfo)) {
            SharedPreferences.Editor editor = prefs.edit();
            startCount++;
            editor.putInt("play_start_count", startCount);
            startIds = appendId(startIds, videoInfo.videoId);
            editor.putString("play_start_ids", startIds);
            editor.apply();
        }
    }

    public int getStartCount() {
        return startCount;
    }

    /**
     * 单一视频完整播放
     */
    public void recordComplete(VideoInfo videoInfo) {
        if (isValidVideo(videoInfo)) {
            SharedPreferences.Editor editor = prefs.edit();
            completeCount++;
            editor.putInt("play_complete_count", completeCount);
            completeIds = appendId(completeIds, videoInfo.videoId);
            editor.putString("play_complete_ids", completeIds);
            editor.apply();
        }
    }

    public int getCompleteCount() {
        return completeCount;
    }

    /**
     * 播放错误
     */
    public void recordError(VideoInfo videoInfo) {
        if (isValidVideo(videoInfo)) {
            SharedPreferences.Editor editor = prefs.edit();
            errorCount++;
            editor.putInt("play_error_count", errorCount);
            errorIds = appendId(errorIds, videoInfo.videoId);
            editor.putString("play_error_ids", errorIds);
            editor.apply();
        }
    }

    public int getErrorCount() {
        return errorCount;
    }

    public String[] getClickIds() {
        // String.split on "" would give [""], so an empty string returns a zero-length array
        // instead; "a|b" gives ["a","b"].
        return clickIds.length() > 0 ? clickIds.split("\\|") : new String[0];
    }

    public String[] getStartIds() {
        return startIds.length() > 0 ? startIds.split("\\|") : new String[0];
    }

    public String[] getCompleteIds() {
        return completeIds.length() > 0 ? completeIds.split("\\|") : new String[0];
    }

    public String[] getErrorIds() {
        return errorIds.length() > 0 ? errorIds.split("\\|") : new String[0];
    }

    /**
     * 重置统计相关状态
     */
    public void reset() {
        synchronized (PlayStatStore.class) {
            clickCount = 0;
            startCount = 0;
            completeCount = 0;
            errorCount = 0;

            clickIds = "";
            startIds = "";
            completeIds = "";
            errorIds = "";

            // Memory is cleared first; prefs.clear then handles the stored copy, all under the
            // class lock.
            prefs.clear();
        }
    }

    /**
     * 是否有统计信息
     */
    public boolean hasStats() {
        // Ids are not checked; only a positive count counts as data.
        return (clickCount > 0 || startCount > 0 || completeCount > 0 || errorCount > 0);
    }

    private static class PlayStatPrefs extends PrefsBase {
        PlayStatPrefs() {
            super(AppContext.get(), "play_stat", Context.MODE_PRIVATE);
        }
    }
}
