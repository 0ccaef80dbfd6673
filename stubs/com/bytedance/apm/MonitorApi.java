// Stand-in for the APM SDK's monitor API. The Slardar servers are not called: each event is
// logged with android.util.Log under the tag "MonitorApi".
package com.bytedance.apm;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class MonitorApi {
    private MonitorApi() {
    }

    public static void monitorEvent(String serviceName, JSONObject category, JSONObject metric, JSONObject extra) {
        Log.i("MonitorApi", serviceName + " category=" + category + " metric=" + metric + " extra=" + extra);
    }

    /** The extra object with the user id added, or a new one. */
    public static JSONObject prepareExtra(JSONObject extra) throws JSONException {
        JSONObject json = extra != null ? extra : new JSONObject();
        json.putOpt("user_id", AppConfig.getUserId());
        return json;
    }
}
