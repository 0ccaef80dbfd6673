/*
 * A null executor leaves OkHttp's own dispatcher in place; a null client makes every download use
 * DownloadManager's shared, lazily built client.
 */
package com.lm.components.download;

import java.util.concurrent.ExecutorService;

import okhttp3.OkHttpClient;

/**
 * What the app hands the downloader before its first use: the executor the downloads run on and
 * the OkHttp client they share (either may be null for the defaults).
 */
public interface DownloadConfig {
    ExecutorService getExecutor();

    OkHttpClient getOkHttpClient();
}
