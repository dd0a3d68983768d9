/*
 * Static helpers that turn video playback events into StatCore events. Each builds a small
 * JSONObject that always carries the video id under "id". A call with an empty id sends nothing.
 * trackPlaySource also reads the previous history entry and reports only when that entry, its
 * label and its url are all present. A JSONException is printed and that event is skipped.
 */
package com.obmeria.moviehunter.stat;

import android.text.TextUtils;

import com.taldatec.statistic.StatCore;
import com.obmeria.moviehunter.common.history.HistoryEntry;
import com.obmeria.moviehunter.common.history.HistoryManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频播放事件
 */
public class PlayEvents {

    /**
     * 统计视频来源
     */
    public static void trackPlaySource(String videoId) {
        if (TextUtils.isEmpty(videoId)) return;

        // The source page comes from the entry returned by getPrevious; if the entry, its label or
        // its url is missing, no event is sent.
        final HistoryEntry entry = HistoryManager.getInstance().getPrevious();
        if (null != entry) {
            final HistoryEntry.Label label = entry.getLabel();
            if (null != label) {
                final String url = entry.getUrl();
                final String title = label.getTitle();
                final String alias = label.getAlias();

                if (!TextUtils.isEmpty(url)) {
                    try {
                        final JSONObject kv = new JSONObject();
                        kv.put("id", videoId);
                        kv.put("page", url);
                        // Title and alias are optional: empty ones are left out rather than sent
                        // as empty strings.
                        if (!TextUtils.isEmpty(title)) kv.put("func", title);
                        if (!TextUtils.isEmpty(alias)) kv.put("funcId", alias);

                        StatCore.onEvent("play_source", kv);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 视频选择播放
     */
    public static void trackChosen(String videoId, int srcCount, int currentIndex) {
        if (TextUtils.isEmpty(videoId)) return;

        try {
            final JSONObject kv = new JSONObject();
            kv.put("id", videoId);
            kv.put("src", srcCount);
            // For example, choosing the third of five sources sends {"id":v,"src":5,"pl":2}, if
            // indexes start at zero.
            kv.put("pl", currentIndex);

            StatCore.onEvent("play_chosen", kv);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 视频播放时间检测
     */
    public static void trackPlayTime(String videoId, long playTime, long duration) {
        if (TextUtils.isEmpty(videoId)) return;

        try {
            final JSONObject kv = new JSONObject();
            kv.put("id", videoId);
            kv.put("cur", playTime);
            kv.put("dur", duration);

            StatCore.onEvent("play_pl_time", kv);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 视频播放错误
     */
    public static void trackError(String videoId, String reason) {
        if (TextUtils.isEmpty(videoId)) return;

        try {
            final JSONObject kv = new JSONObject();
            kv.put("id", videoId);
            // org.json's put with a null value removes the key, so a null reason sends only
            // {"id":v}.
            kv.put("rea", reason);

            StatCore.onEvent("play_error", kv);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 视频播放清晰度切换
     */
    public static void trackChangeResolution(String videoId, String resoType) {
        if (TextUtils.isEmpty(videoId)) return;

        try {
            final JSONObject kv = new JSONObject();
            kv.put("id", videoId);
            // As with trackError, a null resoType leaves "type" out of the event.
            kv.put("type", resoType);

            StatCore.onEvent("play_chg_reso", kv);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
