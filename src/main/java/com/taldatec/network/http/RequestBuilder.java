/*
 * A header map in insertion order; adding the same name again replaces its value and keeps its
 * first position.
 */
package com.taldatec.network.http;

import java.util.LinkedHashMap;

/**
 * The headers of one request, name to value. Listeners add to it before it is sent.
 */
public class RequestBuilder extends LinkedHashMap<String, String> {

    public void addHeader(String name, String value) {
        put(name, value);
    }
}
