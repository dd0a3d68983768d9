/*
 * Holds only the Method enum; GET is the default that Task uses.
 */
package com.taldatec.http.core;

/**
 * Request methods a Task can send.
 */
public interface HttpRequest {
    enum Method {
        METHOD_GET,
        METHOD_POST
    }
}
