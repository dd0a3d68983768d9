/*
 * A raw request callback: onResult takes the body text, and onError takes an error type and a
 * message.
 */
package com.obmeria.playerlibrary.sniffer;

/**
 * Receives a SnifferTask's response body or its error, on the task's thread.
 */
public interface SnifferCallback {
    void onResult(SniffingInfo info, String response);
    void onError(SniffingInfo info, int errorType, String message);
}
