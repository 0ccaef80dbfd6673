// Stand-in for the vendor monitor facade: hands status-rate events to MonitorApi.
package com.bytedance.article.common.monitor;

import com.bytedance.apm.MonitorApi;

import org.json.JSONException;
import org.json.JSONObject;

public final class MonitorToutiao {
    private MonitorToutiao() {
    }

    public static void monitorStatusRate(String serviceName, int status, JSONObject extra) {
        JSONObject category = new JSONObject();
        try {
            category.put("status", status);
        } catch (JSONException ignored) {
            // key is not null
        }
        MonitorApi.monitorEvent(serviceName, category, null, extra);
    }
}
