// Stand-in for the vendor network library's parameters: the API hook interface that the app
// implements (ApiProcessHookImpl).
package com.bytedance.frameworks.baselib.network.http;

import java.util.Map;

public class NetworkParams {

    public interface ApiProcessHook {
        void onTryInit();

        String addCommonParams(String url, boolean isApi);

        void putCommonParams(Map<String, String> params, boolean isApi);

        void handleApiError(String url, Throwable error, long duration, BaseHttpRequestInfo info);

        void handleApiOk(String url, long duration, BaseHttpRequestInfo info);

        String addRequestVertifyParams(String url, boolean isAddCommonParam, Object... extra);
    }
}
