/*
 * Creates one OkHttpClient on first use and hands the same instance to every caller.
 */
package com.sollanor.fuport.upgrade;

import okhttp3.OkHttpClient;

/**
 * The one OkHttp client that the upgrade info request and the APK download share.
 */
public final class HttpClientProvider {
    private static OkHttpClient client;

    /**
     * synchronized so two threads calling for the first time at once cannot build two clients.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
