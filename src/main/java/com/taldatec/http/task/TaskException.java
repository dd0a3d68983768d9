/*
 * A checked exception with a numeric error code. The code is public and final, so handlers can
 * branch on it after catching.
 */
package com.taldatec.http.task;

/**
 * Carries the error code that HttpRequestTask reports: 2 decode or no data, 4 parse, 6 buffer,
 * 7 listener threw, 8 other.
 */
public class TaskException extends Exception {
    public final int errorCode;

    public TaskException(int code, String message) {
        super(message);
        errorCode = code;
    }

    public TaskException(int code, String message, Throwable cause) {
        super(message, cause);
        errorCode = code;
    }
}
