/*
 * Adapts an org.json JSONArray to ArrayAccessor by delegating each read to it; wrap stores the
 * given array rather than copying it. getValue converts nested containers through Json.wrapValue,
 * and forEach walks every index through getValue, so callbacks see wrappers instead of raw
 * org.json types.
 */
package com.taldatec.common.json.impl;

import com.taldatec.common.json.ArrayAccessor;
import com.taldatec.common.json.DataObject;
import com.taldatec.common.json.Json;
import com.taldatec.common.json.JsonException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonArrayImpl extends Json implements ArrayAccessor {

    private JSONArray items;

    public JsonArrayImpl() {
        items = new JSONArray();
    }

    private JsonArrayImpl(JSONArray array) {
        this.items = array;
    }

    public static JsonArrayImpl wrap(JSONArray array) {
        checkNotNull(array);
        return new JsonArrayImpl(array);
    }

    public boolean isEmpty() {
        return items.length() == 0;
    }

    @Override
    public int length() {
        return items.length();
    }

    @Override
    public String getString(int index) {
        // A missing index yields the empty string instead of an exception, as optString does.
        return items.optString(index);
    }

    @Override
    public DataObject getObject(int index) {
        JSONObject jsonObject = items.optJSONObject(index);
        return jsonObject != null ? JsonObjectImpl.wrap(jsonObject) : null;
    }

    public Object getValue(int index) throws JsonException {
        try {
            // JSONArray.get fails on an out-of-range index, which surfaces here as JsonException.
            return wrapValue(items.get(index));
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    // Returns the number of items handed to onItem without error.
    @Override
    public <T> int forEach(ElementCallback<T> callback) {
        int result = 0;
        if (callback == null || isEmpty()) {
            return result;
        }
        int total = length();
        for (int i = 0; i < total; i++) {
            try {
                @SuppressWarnings("unchecked")
                T item = (T) getValue(i);
                callback.onItem(item, i, total);
                result++;
            } catch (JsonException e) {
                callback.onError(e, i, total);
            }
        }
        return result;
    }
}
