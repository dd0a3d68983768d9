/*
 * Tracks one search: a query id, the keyword, a state, and the tags and videos gathered along the
 * way. The qid is fixed at construction, while tags and videos build up through addTag and
 * addVideo. report then logs everything as one JSON string under the se_session event.
 */
package com.obmeria.moviehunter.search.suggest;

import android.content.Context;

import com.baidu.android.common.security.MD5Util;
import com.taldatec.common.util.NetworkUtils;
import com.taldatec.statistic.StatCore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchSession implements Serializable {

    public String qid;
    public String keyword;
    public int state;
    public List<String> tags = new ArrayList<String>();
    public List<String> videos = new ArrayList<String>();

    public SearchSession(Context context, String keyword) {
        this.keyword = keyword;
        this.qid = generateQid(context);
    }

    /**
     * Hashes the device id joined with the current time in milliseconds, so sessions on one device
     * differ when they are created in different milliseconds.
     */
    private String generateQid(Context context) {
        String s = NetworkUtils.getDeviceId(context.getApplicationContext()) + System.currentTimeMillis();
        return MD5Util.toMd5(s.getBytes(), false);
    }

    /**
     * The tags and videos keys are left out when their lists are empty. If a JSONException occurs,
     * the object keeps only the fields put before it.
     */
    private String buildJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("qid", qid);
            object.put("wd", keyword);
            object.put("state", state);
            if (tags != null && tags.size() > 0) {
                JSONArray array = new JSONArray();
                for (String tag : tags) {
                    array.put(tag);
                }
                object.put("tags", array);
            }
            if (videos != null && videos.size() > 0) {
                JSONArray array = new JSONArray();
                for (String video : videos) {
                    array.put(video);
                }
                object.put("videos", array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    public void report() {
        // toString delegates to buildJson, so each report rebuilds the JSON from the fields as
        // they stand at that moment.
        StatCore.logEvent("se_session", toString());
    }

    public void addTag(String tag) {
        tags.add(tag);
    }

    public void addVideo(String video) {
        videos.add(video);
    }

    @Override
    public String toString() {
        return buildJson();
    }
}
