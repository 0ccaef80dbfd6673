// Stand-in for the APM SDK's monitor entry under its shortened name: hands every event to
// MonitorApi.
package com.bytedance.apm;

import org.json.JSONException;
import org.json.JSONObject;

public final class b_2 {
    private b_2() {
    }

    public static void monitorDuration(String serviceName, JSONObject duration, JSONObject extra) {
        MonitorApi.monitorEvent(serviceName, null, duration, extra);
    }

    public static void monitorStatusAndDuration(String serviceName, int status, JSONObject duration, JSONObject extra) {
        MonitorApi.monitorEvent(serviceName, put(new JSONObject(), "status", status), duration, extra);
    }

    public static void monitorCommonLog(String logType, JSONObject log) {
        MonitorApi.monitorEvent(logType, null, null, log);
    }

    public static void monitorSLA(long timestamp, long duration, String serviceName, String metric, String status,
                                  int statusCode, JSONObject extraStatus) {
        a(timestamp, duration, serviceName, metric, status, statusCode, extraStatus);
    }

    public static void a(long timestamp, long duration, String serviceName, String metric, String status,
                         int statusCode, JSONObject extraStatus) {
        JSONObject category = new JSONObject();
        put(category, "metric", metric);
        put(category, "status", status);
        put(category, "status_code", statusCode);
        put(category, "timestamp", timestamp);
        MonitorApi.monitorEvent(serviceName, category, put(new JSONObject(), "duration", duration), extraStatus);
    }

    private static JSONObject put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
            // keys are not null
        }
        return json;
    }
}
