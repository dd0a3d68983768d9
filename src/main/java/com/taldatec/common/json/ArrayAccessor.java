/*
 * Index-based read access to a JSON array, plus per-element callback iteration.
 */
package com.taldatec.common.json;

public interface ArrayAccessor {

    int length();

    String getString(int index);

    DataObject getObject(int index);

    <T> int forEach(Json.ElementCallback<T> callback);
}
