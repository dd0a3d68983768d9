/*
 * Keyed read and write access to a JSON object, where the Or getters take a caller default and
 * toJson serializes the whole object.
 */
package com.taldatec.common.json;

public interface DataObject {

    void put(String key, Object value);
    
    boolean getBool(String key);

    boolean getBoolOr(String key, boolean defValue);

    int getInt(String key);
    
    int getIntOr(String key, int defValue);
    
    long getLong(String key);

    long getLongOr(String key, long defValue);

    String getString(String key);

    String getStringOr(String key, String defValue);

    ArrayAccessor getArray(String key);

    DataObject getObject(String key);

    String toJson();
}
