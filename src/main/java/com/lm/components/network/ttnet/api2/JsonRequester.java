/*
 * Sends a JSON object as a POST body to a complete URL and reports the outcome through a
 * ResultCallback. UrlUtils.parseUrl splits the URL into a pair and collects its query parameters
 * into a map that keeps insertion order. The first element of the pair picks an INetworkApi
 * service through e.a. The second element, the body and the queries go to doPost, whose result is
 * handed a JsonRequesterListener.
 */
package com.lm.components.network.ttnet.api2;

import android.util.Pair;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.baselib.network.http.util.UrlUtils;
import com.bytedance.ttnet.cache.e;
import com.google.gson.JsonParser;
import com.lm.components.network.ttnet.INetworkApi;
import com.lm.components.network.ttnet.callback.NetworkCallbacks;

import java.io.StringReader;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public final class JsonRequester{

    /**
     * Posts the JSON object to the given URL and reports the result to the callback.
     */
    public static void postJson(String originUrl, JSONObject jsonObject, NetworkCallbacks.ResultCallback callback) throws Exception {
        // A null or empty URL reports an error at once, and no service is looked up.
        if (StringUtils.isEmpty(originUrl)) {
            callback.onError(new NullPointerException("url is empty"), "url is Empty");
            return;
        }
        LinkedHashMap<String, String> queries = new LinkedHashMap<>();
        final Pair<String, String> urlAndPath = UrlUtils.parseUrl(originUrl, queries);
        final INetworkApi okService = e.a(urlAndPath.first, INetworkApi.class);
        if (okService != null) {
            final String json = jsonObject != null ? jsonObject.toString() : "";
            okService.doPost(Integer.MAX_VALUE, urlAndPath.second, new JsonParser().parse(new StringReader(json)).getAsJsonObject(), queries, null, null).a(new JsonRequesterListener(callback));
        }
    }
}
