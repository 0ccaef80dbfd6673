/*
 * Adds token headers from TTTokenManager to the request and passes the response headers back to
 * it. intercept merges the entries of request.jh() with the map returned for the URL, rebuilds the
 * request with that list, sends it on through chain.a, then hands the converted response headers
 * to TTTokenManager and returns the response as is.
 */
package com.ss.android.account.token;

import android.text.TextUtils;

import com.bytedance.retrofit2.a.b;
import com.bytedance.retrofit2.a.c;
import com.bytedance.retrofit2.b.a;
import com.bytedance.retrofit2.x;
import com.ss.android.token.TTTokenManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TTTokenInterceptor implements a {
    @Override
    public x intercept(a.a_2 chain) throws Exception {
        c request = chain.jq();

        List<b> headerList = new ArrayList<>();
        headerList.addAll(request.jh());

        // Null or empty maps add nothing, and entries with an empty key or value are skipped.
        Map<String, String> headersMap = TTTokenManager.addRequestHeader(request.getUrl());
        if (headersMap != null && !headersMap.isEmpty()) {
            for (Map.Entry<String, String> entry : headersMap.entrySet()) {
                if (entry != null && !TextUtils.isEmpty(entry.getKey())
                        && !TextUtils.isEmpty(entry.getValue())) {
                    headerList.add(new b(entry.getKey(), entry.getValue()));
                }
            }
        }

        c newRequest =request.jj().u(headerList).jk();
        x response = chain.a(newRequest);
        // The URL is taken from the original request, not newRequest; toHeaders may pass null
        // here.
        TTTokenManager.processResponseHeader(request.getUrl(), TTTokenUtils.toHeaders(response.je()));
        return response;
    }
}
