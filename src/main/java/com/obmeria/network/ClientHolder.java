/*
 * Lazily creates two OkHttpClient instances with default settings, a general one and a download
 * one. The synchronized getters ensure each is built once and then shared.
 */
package com.obmeria.network;

import okhttp3.OkHttpClient;

public class ClientHolder {

    private static volatile OkHttpClient client;

    private static volatile OkHttpClient downloadClient;

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder().build();
        }
        return client;
    }

    public static synchronized OkHttpClient getDownloadClient() {
        if (downloadClient == null) {
            downloadClient = new OkHttpClient.Builder().build();
        }
        return downloadClient;
    }
}
