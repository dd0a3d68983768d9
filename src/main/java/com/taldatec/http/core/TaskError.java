/*
 * Failure kinds handed to TaskCallbacks.onError, so callers can tell URL, transport and status
 * failures apart.
 */
package com.taldatec.http.core;

public enum TaskError {
    /** the URL could not be parsed */
    ERROR_MALFORMEDURL,
    /** connect, send or read failed, or timed out */
    ERROR_IO,
    /** the server answered with a status outside 2xx */
    ERROR_HTTP,
    ERROR_UNKNOWN
}
