// Stand-in for the analytics SDK's AppLogNewUtils (outside SDK, not served; the analytics service
// is not rebuilt): v3 events go to android.util.Log.
package com.ss.android.common.lib;

import android.util.Log;

import org.json.JSONObject;

public final class AppLogNewUtils {
    private AppLogNewUtils() {
    }

    public static void onEventV3(String event, JSONObject params) {
        Log.d("AppLog", "v3 event " + event + " " + params);
    }
}
