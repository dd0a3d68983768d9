/*
 * Sends real-time video statistics to ServerConfig.defaultApiBaseUrl. Play counts go as a GET with
 * video_id in the query. Play, play-failure and click reports go as POSTs whose JSON body holds
 * the id under "param". Impressions are queued in one static batcher and posted together as a JSON
 * array when its Throttle runs the flush. Each request uses a new Requester, and its callback only
 * logs response.success. Empty ids are dropped before any request.
 */
package com.obmeria.moviehunter.stat;

import android.text.TextUtils;

import com.taldatec.common.logging.LogUtil;
import com.taldatec.common.network.UrlUtils;
import com.taldatec.common.util.MainHandler;
import com.taldatec.common.util.Throttle;
import com.taldatec.requester.Requester;
import com.taldatec.requester.RequesterFactory;
import com.taldatec.requester.Response;
import com.taldatec.requester.parser.StatusParser;
import com.obmeria.moviehunter.common.config.ServerConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoStats {

    /**
     * 播放计数统计
     */
    public static void reportPlayCount(String videoId) {
        if (TextUtils.isEmpty(videoId)) return;

        final Requester requester = RequesterFactory.create(null);
        // LinkedHashMap keeps the parameters in insertion order when the URL is built.
        final Map<String, String> params = new LinkedHashMap<>();
        params.put("video_id", videoId);
        final String statUrl = UrlUtils.buildUrl(ServerConfig.defaultApiBaseUrl, "/Video/RecordPlay", params);

        LogUtil.logDebugTagged("VideoRTStatHelper", "statPlayCount url=" + statUrl);

        requester.executeGet(statUrl, null, new StatusParser(), new Requester.Callback() {
            @Override
            public void onResult(Response response) {
                LogUtil.logDebugTagged("VideoRTStatHelper", "statPlayCount success=" + response.success);
            }
        });
    }

    /**
     * 视频播放处理
     */
    public static void reportVideoPlay(final String videoId, long cur, long dur) {
        if (TextUtils.isEmpty(videoId)) return;

        final Requester requester = RequesterFactory.create(null);
        final String postUrl = UrlUtils.buildUrlWithParams(ServerConfig.defaultApiBaseUrl, "/Video/PostPlay", new String[0]);

        // Stays null if building the JSON fails; the isEmpty check below then sends nothing.
        String postContent = null;
        try {
            final JSONObject kv = new JSONObject();
            kv.put("param", videoId);
            kv.put("cur", cur);
            // For example, the body is {"param":"v1","cur":1200,"dur":5400}.
            kv.put("dur", dur);
            postContent = kv.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(postContent)) {
            LogUtil.logDebugTagged("VideoRTStatHelper", "statVideoPlay url=" + postUrl + " content=" + postContent);

            requester.executePost(postUrl, null, postContent, new StatusParser(), new Requester.Callback() {
                @Override
                public void onResult(Response response) {
                    LogUtil.logDebugTagged("VideoRTStatHelper", "statVideoPlay success=" + response.success);
                }
            });
        }
    }

    /**
     * 视频播放处理失败
     */
    public static void reportVideoPlayFail(final String videoId, String reason) {
        if (TextUtils.isEmpty(videoId)) return;

        final Requester requester = RequesterFactory.create(null);
        final String postUrl = UrlUtils.buildUrlWithParams(ServerConfig.defaultApiBaseUrl, "/Video/PostPlayFail", new String[0]);

        String postContent = null;
        try {
            final JSONObject kv = new JSONObject();
            kv.put("param", videoId);
            // A null reason removes "err", so the body becomes just {"param":id}.
            kv.put("err", reason);
            postContent = kv.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(postContent)) {
            LogUtil.logDebugTagged("VideoRTStatHelper", "statVideoPlayFail url=" + postUrl + " content=" + postContent);

            requester.executePost(postUrl, null, postContent, new StatusParser(), new Requester.Callback() {
                @Override
                public void onResult(Response response) {
                    LogUtil.logDebugTagged("VideoRTStatHelper", "statVideoPlayFail success=" + response.success);
                }
            });
        }
    }

    public static void reportVideoClick(String videoId) {
        if (TextUtils.isEmpty(videoId)) return;

        final Requester requester = RequesterFactory.create(null);
        final String postUrl = UrlUtils.buildUrlWithParams(ServerConfig.defaultApiBaseUrl, "/Video/PostClick", new String[0]);

        String postContent = null;
        try {
            final JSONObject kv = new JSONObject();
            // The body holds only the id, for example {"param":"v1"}.
            kv.put("param", videoId);
            postContent = kv.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(postContent)) {
            LogUtil.logDebugTagged("VideoRTStatHelper", "statVideoClick url=" + postUrl + " content=" + postContent);

            requester.executePost(postUrl, null, postContent, new StatusParser(), new Requester.Callback() {
                @Override
                public void onResult(Response response) {
                    LogUtil.logDebugTagged("VideoRTStatHelper", "statVideoClick success=" + response.success);
                }
            });
        }
    }

    /**
     * Called only from ImpressBatcher's flushTask, with every id queued since the last flush; the
     * body is, for example, {"param":["t1","t2"]}.
     */
    private static void reportImpressions(List<String> trackingIds) {
        if (trackingIds == null || trackingIds.isEmpty()) return;

        final Requester requester = RequesterFactory.create(null);
        final String postUrl = UrlUtils.buildUrlWithParams(ServerConfig.defaultApiBaseUrl, "/Video/PostImpress", new String[0]);

        String postContent = null;
        try {
            final JSONObject kv = new JSONObject();
            kv.put("param", toJsonArray(trackingIds));
            postContent = kv.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(postContent)) {
            LogUtil.logDebugTagged("VideoRTStatHelper", "statVideoImpress url=" + postUrl + " content=" + postContent);

            requester.executePost(postUrl, null, postContent, new StatusParser(), new Requester.Callback() {
                @Override
                public void onResult(Response response) {
                    LogUtil.logDebugTagged("VideoRTStatHelper", "statVideoImpress success=" + response.success);
                }
            });
        }
    }

    /**
     * 曝光批量上报，节流后统一发送
     */
    private static class ImpressBatcher {
        /**
         * Holds the tracking ids added since the last flush.
         */
        private List<String> pending = new ArrayList<>();
        private Throttle throttle;
        private Runnable flushTask = new Runnable() {
            @Override
            public void run() {
                // The body is turned into a string inside reportImpressions before pending is
                // cleared, so the clear does not empty the request that was sent.
                VideoStats.reportImpressions(pending);
                pending.clear();
            }
        };

        public ImpressBatcher() {
            // The flush task is handed to the Throttle together with the main-thread handler.
            throttle = new Throttle("ImpressThrottle", flushTask, MainHandler.get(), 8 * 1000, 12 * 1000);
        }

        public void add(String trackingId) {
            pending.add(trackingId);
            throttle.trigger(1);
        }
    }

    private static JSONArray toJsonArray(List<String> trackingIds) {
        final JSONArray jsonArray = new JSONArray();
        for (String trackingId : trackingIds) {
            jsonArray.put(trackingId);
        }

        return jsonArray;
    }

    /**
     * A single batcher for the process, created when VideoStats is first loaded.
     */
    private static ImpressBatcher impressBatcher = new ImpressBatcher();

    public static void reportImpression(String trackingId) {
        // Empty ids are never queued.
        if (TextUtils.isEmpty(trackingId)) return;

        LogUtil.logDebugTagged("VideoRTStatHelper", "statVideoImpress trackingId=" + trackingId);

        impressBatcher.add(trackingId);
    }
}
