/*
 * An AliveReport that carries PlayStatStore's play counts and id lists. init copies a snapshot of
 * the store into fields, and toJson adds those fields to the base report's JSON. isNeedless skips
 * the report while the store is empty, and onSent clears the store. init must run before toJson;
 * otherwise the counts are zero and the ids are null, and both are left out.
 */
package com.obmeria.moviehunter.stat;

import android.content.Context;

import com.taldatec.statistic.report.AliveReport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayStatReporter extends AliveReport {
    private int clickCount;
    private int startCount;
    private int completeCount;
    private int errorCount;
    private String[] clickIds;
    private String[] startIds;
    private String[] completeIds;
    private String[] errorIds;

    public static final String PL_CLICK_COUNT = "pl_clk";
    public static final String PL_START_COUNT = "pl_sta";
    public static final String PL_COMPLETE_COUNT = "pl_cpl";
    public static final String PL_ERROR_COUNT = "pl_err";

    public static final String PL_CLICK_IDS = "pl_clk_ids";
    public static final String PL_START_IDS = "pl_sta_ids";
    public static final String PL_COMPLETE_IDS = "pl_cpl_ids";
    public static final String PL_ERROR_IDS = "pl_err_ids";


    private JSONArray toJsonArray(String[] arr) {
        final JSONArray jsonArray = new JSONArray();
        // arr must be non-null; putIds checks this before calling.
        for (String s : arr) jsonArray.put(s);

        return jsonArray;
    }

    private void putCount(JSONObject jsonObject, String key, int value) throws JSONException {
        // Only values 1 to 9998 are written; for example, 0 or 12000 clicks gives no "pl_clk" key,
        // although the click ids are still sent.
        if (value > 0 && value < 9999) {
            jsonObject.put(key, value);
        }
    }

    private void putIds(JSONObject jsonObject, String key, String[] ids) throws JSONException {
        // Null or empty id arrays are left out instead of being sent as [].
        if (ids != null && ids.length > 0) {
            jsonObject.put(key, toJsonArray(ids));
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();

        try {
            putCount(jsonObject, PL_CLICK_COUNT, clickCount);
            putCount(jsonObject, PL_START_COUNT, startCount);
            putCount(jsonObject, PL_COMPLETE_COUNT, completeCount);
            putCount(jsonObject, PL_ERROR_COUNT, errorCount);

            putIds(jsonObject, PL_CLICK_IDS, clickIds);
            putIds(jsonObject, PL_START_IDS, startIds);
            putIds(jsonObject, PL_COMPLETE_IDS, completeIds);
            putIds(jsonObject, PL_ERROR_IDS, errorIds);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public void init(Context context) {
        super.init(context);

        final PlayStatStore store = PlayStatStore.getInstance();
        clickCount = store.getClickCount();
        startCount = store.getStartCount();
        completeCount = store.getCompleteCount();
        errorCount = store.getErrorCount();

        clickIds = store.getClickIds();
        startIds = store.getStartIds();
        completeIds = store.getCompleteIds();
        errorIds = store.getErrorIds();
    }

    @Override
    public boolean isNeedless() {
        // Needless only while the store holds no count above zero.
        return !PlayStatStore.getInstance().hasStats();
    }

    @Override
    public void onSent() {
        super.onSent();

        // Clears every count and id in the store, including any recorded after init took its
        // snapshot.
        PlayStatStore.getInstance().reset();
    }
}
