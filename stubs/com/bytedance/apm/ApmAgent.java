// Stand-in for the APM SDK's agent: hands duration events to MonitorApi.
package com.bytedance.apm;

import org.json.JSONObject;

public final class ApmAgent {
    private ApmAgent() {
    }

    public static void monitorDuration(String serviceName, JSONObject duration, JSONObject extra) {
        MonitorApi.monitorEvent(serviceName, null, duration, extra);
    }
}
