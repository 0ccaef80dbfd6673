// Stand-in for the analytics SDK's NetUtil (outside SDK, not served): the common query
// parameters (app, version, channel, device and install ids) that requests carry.
package com.ss.android.common.applog;

import android.net.Uri;
import android.text.TextUtils;

import com.ss.android.common.AppContext;

import java.util.LinkedHashMap;
import java.util.Map;

public final class NetUtil {
    private static volatile AppContext sAppContext;

    private NetUtil() {
    }

    public static void setAppContext(AppContext appContext) {
        sAppContext = appContext;
    }

    public static void putCommonParams(Map<String, String> params, boolean isApi) {
        AppContext app = sAppContext;
        if (params == null) {
            return;
        }
        put(params, "device_id", TeaAgent.getServerDeviceId());
        put(params, "iid", TeaAgent.getInstallId());
        put(params, "device_platform", "android");
        if (app != null) {
            put(params, "aid", String.valueOf(app.getAid()));
            put(params, "app_name", app.getAppName());
            put(params, "channel", app.getChannel());
            put(params, "version_code", String.valueOf(app.getVersionCode()));
            put(params, "version_name", app.getVersion());
        }
    }

    public static String addCommonParams(String url, boolean isApi) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Map<String, String> params = new LinkedHashMap<>();
        putCommonParams(params, isApi);
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (uri.getQueryParameter(e.getKey()) == null) {
                builder.appendQueryParameter(e.getKey(), e.getValue());
            }
        }
        return builder.build().toString();
    }

    private static void put(Map<String, String> params, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }
}
