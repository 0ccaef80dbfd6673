package com.sollanor.fuport.core;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Holds the URL that the remote camera configuration is requested from.
 */
public final class CdnConfigRequester {

    String url;

    public CdnConfigRequester(String url) {
        this.url = url;
    }

    /** Requests the camera configuration; the answer is applied on OkHttp's thread. */
    public void start() {
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new CdnConfigRequester$1(this));
    }

}
