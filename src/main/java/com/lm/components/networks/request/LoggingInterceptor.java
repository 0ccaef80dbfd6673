/*
 * OkHttp interceptor that passes each request down the chain and returns the response unchanged.
 */
package com.lm.components.networks.request;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * network拦截器类
 **/
public final class LoggingInterceptor implements Interceptor {
    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        System.nanoTime();
        String.format("Sending request %s", request.url());

        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            String.format("Sending request %s failed, errMsg: %s", request.url(), TextUtils.isEmpty(e.getMessage()) ? e : e.getMessage());
            throw new IOException("proceed failed", e);
        }

        response.request().url();

        return response;
    }
}
