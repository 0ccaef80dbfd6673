// Stand-in for the vendor common-utility NetworkClient: the process-wide HTTP client slot that
// the app fills with its own implementation (NetworkClientImpl) and the SDKs post through.
package com.bytedance.common.utility;

import android.util.Pair;

import java.util.List;
import java.util.Map;

public abstract class NetworkClient {
    private static volatile NetworkClient sDefault;

    public static NetworkClient getDefault() {
        return sDefault;
    }

    public static void setDefault(NetworkClient client) {
        sDefault = client;
    }

    public abstract String get(String url, Map<String, String> requestHeaders, ReqContext ctx) throws Exception;

    public abstract String post(String url, List<Pair<String, String>> params, Map<String, String> requestHeaders,
            ReqContext ctx) throws CommonHttpException;

    public abstract String post(String url, byte[] data, Map<String, String> requestHeaders, ReqContext ctx)
            throws CommonHttpException;

    public static class ReqContext {
        public boolean addCommonParams;
    }
}
