package com.obmeria.network;

import a.v;

public class ClientHolder {

    private static volatile v client;

    private static volatile v downloadClient;

    /**
     * Both getters are synchronized, so each client is built at most once and shared by all
     * callers.
     */
    public static synchronized v getClient() {
        if (client == null) {
            client = new v.a_2().a();
        }
        return client;
    }

    public static synchronized v getDownloadClient() {
        if (downloadClient == null) {
            downloadClient = new v.a_2().a();
        }
        return downloadClient;
    }
}
