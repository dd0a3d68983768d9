/*
 * Checked exception for JSON failures, mostly used to wrap the underlying org.json exception as
 * its cause.
 */
package com.taldatec.common.json;

public class JsonException extends Exception {

    public JsonException() {
        super();
    }

    public JsonException(String detailMessage) {
        super(detailMessage);
    }

    public JsonException(Throwable throwable) {
        super(throwable);
    }

    public static JsonException wrap(Throwable throwable) {
        return new JsonException(throwable);
    }
}
