/*
 * Turns a request failure into one integer. Only an HttpResponseException yields its own status
 * code; anything else yields 1, including null, because instanceof is false for null. The private
 * constructor keeps the class static-only.
 */
package com.lm.components.network.ttnet;

import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;

/**
 * Status of a failed request for the network monitor.
 */
public final class CronetHelper {
    private CronetHelper() {
    }

    /**
     * The HTTP status of a response error; 1 for any other failure (no status). remoteIp[0] is
     * left for the caller to fill from the request.
     */
    public static int checkHttpRequestException(Throwable tr, String[] remoteIp) {
        if (tr instanceof HttpResponseException) {
            return ((HttpResponseException) tr).getStatusCode();
        }
        return 1;
    }
}
