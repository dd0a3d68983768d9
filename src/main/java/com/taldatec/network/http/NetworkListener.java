/*
 * A hook for adding headers, through RequestBuilder, to every outgoing request.
 */
package com.taldatec.network.http;

/**
 * Called before each request, on the thread that runs it.
 */
public interface NetworkListener {
    void onPrepareRequest(RequestBuilder builder);
}
