/*
 * A single-method callback that pairs a success flag with a typed result.
 */
package com.obmeria.playerlibrary.sniffer;

/**
 * Receives a sniffer's outcome on the main thread.
 */
public interface SniffCallback<T> {
    void onResult(boolean success, T result);
}
