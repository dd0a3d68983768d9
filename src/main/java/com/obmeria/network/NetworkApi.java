package com.obmeria.network;

import a.aa;
import a.e;
import a.v;
import a.y;

import java.io.IOException;

public class NetworkApi {
    /**
     * Every call goes through the shared download client, not getClient().
     */
    private static final v client = ClientHolder.getDownloadClient();

    public static e newCall(y request) {
        return client.a(request);
    }

    public static aa execute(y request) throws IOException {
        return newCall(request).a();
    }

}
