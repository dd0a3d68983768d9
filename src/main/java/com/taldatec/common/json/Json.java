/*
 * Static entry point that creates, parses, wraps and unwraps the JSON abstractions built over
 * org.json. The implementation classes extend it, which gives them the protected checkNotNull and
 * wrapValue helpers; wrapValue is how nested org.json containers come back to callers as
 * DataObject or array wrapper values instead of raw org.json types. Values of any other type pass
 * through unchanged.
 */
package com.taldatec.common.json;

import com.taldatec.common.json.impl.JsonArrayImpl;
import com.taldatec.common.json.impl.JsonObjectImpl;

import org.json.JSONArray;
import org.json.JSONObject;

public class Json {

    public static DataObject newObject() {
        return new JsonObjectImpl();
    }

    /**
     * A null string fails fast with an unchecked IllegalArgumentException; malformed text raises
     * the checked JsonException instead.
     */
    public static DataObject parse(String s) throws JsonException {
        checkNotNull(s);
        return new JsonObjectImpl(s);
    }

    protected static void checkNotNull(Object o) {
        if (o == null) {
            throw new IllegalArgumentException("The parameter should not be null!");
        }
    }

    public static DataObject wrapObject(JSONObject jsonObject) {
        return JsonObjectImpl.wrap(jsonObject);
    }

    public static JsonArrayImpl wrapArray(JSONArray array) {
        return JsonArrayImpl.wrap(array);
    }

    protected static Object wrapValue(Object o) {
        if (o instanceof JSONObject) {
            o = wrapObject((JSONObject) o);
        } else if (o instanceof JSONArray) {
            o = wrapArray((JSONArray) o);
        }
        return o;
    }

    public static JSONObject unwrap(DataObject o) throws JsonException {
        return JsonObjectImpl.toJsonObject(o);
    }

    public interface ElementCallback<T> {
        void onItem(T t, int pos, int total);

        void onError(JsonException e, int pos, int total);
    }
}
