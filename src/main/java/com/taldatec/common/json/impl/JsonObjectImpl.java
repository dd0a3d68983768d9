/*
 * Adapts an org.json JSONObject to DataObject, mapping each getter onto the matching opt method so
 * absent or mismatched keys give a default rather than an error. The wrapped object is shared, not
 * copied: wrap stores the given instance and toJsonObject hands back the internal one, so changes
 * made through put show up on both sides. Nested arrays and objects come back as new wrappers
 * around the same org.json children.
 */
package com.taldatec.common.json.impl;

import com.taldatec.common.json.ArrayAccessor;
import com.taldatec.common.json.DataObject;
import com.taldatec.common.json.Json;
import com.taldatec.common.json.JsonException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectImpl extends Json implements DataObject {

    private JSONObject json;

    public JsonObjectImpl() {
        json = new JSONObject();
    }

    /**
     * Malformed JSON text is rethrown as the checked JsonException.
     */
    public JsonObjectImpl(String json) throws JsonException {
        try {
            this.json = new JSONObject(json);
        } catch (JSONException e) {
            throw JsonException.wrap(e);
        }
    }

    private JsonObjectImpl(JSONObject jsonObject) {
        this.json = jsonObject;
    }

    public static DataObject wrap(JSONObject jsonObject) {
        checkNotNull(jsonObject);
        return new JsonObjectImpl(jsonObject);
    }

    public static JSONObject toJsonObject(DataObject o) throws JsonException {
        checkNotNull(o);
        if (o instanceof JsonObjectImpl) {
            return ((JsonObjectImpl) o).json;
        } else {
            // Only instances of this class hold a JSONObject, so any other DataObject
            // implementation is refused.
            throw new JsonException(o + " cannot strip to org.json.JSONObject");
        }
    }

    @Override
    public int getIntOr(String key, int defValue) {
        return json.optInt(key, defValue);
    }

    @Override
    public long getLongOr(String key, long defValue) {
        return json.optLong(key, defValue);
    }

    @Override
    public String getStringOr(String key, String defValue) {
        return json.optString(key, defValue);
    }

    @Override
    public void put(String key, Object value) {
        try {
            // A null value removes the key in org.json; failures, such as a NaN number, are only
            // printed and the call still returns normally.
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean getBool(String key) {
        return json.optBoolean(key);
    }

    @Override
    public boolean getBoolOr(String key, boolean defValue) {
        return json.optBoolean(key, defValue);
    }

    @Override
    public int getInt(String key) {
        // A missing or non-numeric value gives 0, as optInt does.
        return json.optInt(key);
    }

    @Override
    public long getLong(String key) {
        return json.optLong(key);
    }

    @Override
    public String getString(String key) {
        return json.optString(key);
    }

    @Override
    public ArrayAccessor getArray(String key) {
        JSONArray jsonArray = json.optJSONArray(key);
        return jsonArray != null ? JsonArrayImpl.wrap(jsonArray) : null;
    }

    @Override
    public DataObject getObject(String key) {
        JSONObject jsonObject = json.optJSONObject(key);
        return jsonObject != null ? JsonObjectImpl.wrap(jsonObject) : null;
    }

    @Override
    public String toJson() {
        return json.toString();
    }
}
