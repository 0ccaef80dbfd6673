// Stand-in for the vendor network library's parameters: the API hook interface that the app
// implements (ApiProcessHookImpl), the CDN sampling hook and filterUrl (no URL filter is set here).
package com.bytedance.frameworks.baselib.network.http;

import java.util.Map;

public class NetworkParams {
    /** Hears each API call's outcome (the app reports it to its monitor). */
    public interface MonitorProcessHook {
        void monitorApiError(long aid, long startTime, String apiPath, String method, BaseHttpRequestInfo info, Throwable tr);

        void monitorApiOk(long aid, long startTime, String apiPath, String method, BaseHttpRequestInfo info);
    }

    private static volatile CdnConnectionQualitySamplerHook sCdnSamplerHook;

    /** Decides which URLs start a connection-quality sample. */
    public interface CdnConnectionQualitySamplerHook {
        boolean cdnShouldSampling(String url);
    }

    public static CdnConnectionQualitySamplerHook getCdnConnectionQualitySamplerHook() {
        return sCdnSamplerHook;
    }

    public static void setCdnConnectionQualitySamplerHook(CdnConnectionQualitySamplerHook hook) {
        sCdnSamplerHook = hook;
    }

    /** The URL after the library's URL filters; none is set here, so it is the URL itself. */
    public static String filterUrl(String url) {
        return url;
    }

    public interface ApiProcessHook {
        void onTryInit();

        String addCommonParams(String url, boolean isApi);

        void putCommonParams(Map<String, String> params, boolean isApi);

        void handleApiError(String url, Throwable error, long duration, BaseHttpRequestInfo info);

        void handleApiOk(String url, long duration, BaseHttpRequestInfo info);

        String addRequestVertifyParams(String url, boolean isAddCommonParam, Object... extra);
    }
}
