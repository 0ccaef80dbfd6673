/*
 * Lazily builds one shared OkHttp client with a 15-second connect timeout and a 30-second read
 * timeout, and hands the same instance to every caller.
 */
package com.ss.android.image.fresco;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The OkHttp client that FrescoTTNetFetcher fetches images with.
 */
public final class FrescoOkHttpClient {
    private static volatile OkHttpClient sClient;

    private FrescoOkHttpClient() {
    }

    public static OkHttpClient getIns() {
        // Double-checked locking: the unlocked check keeps later calls lock-free, and the volatile
        // field makes the fully built client visible to other threads.
        if (sClient == null) {
            synchronized (FrescoOkHttpClient.class) {
                if (sClient == null) {
                    sClient = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return sClient;
    }
}
