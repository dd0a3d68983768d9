/*
 * Sends OkHttp requests through the download client, which is fetched once when the class loads.
 * execute blocks the calling thread and throws IOException on failure.
 */
package com.obmeria.network;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class NetworkApi {
    private static final OkHttpClient client = ClientHolder.getDownloadClient();

    public static Call newCall(Request request) {
        return client.newCall(request);
    }

    public static Response execute(Request request) throws IOException {
        return newCall(request).execute();
    }

}
