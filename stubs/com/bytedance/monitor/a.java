// Stand-in for the monitor SDK's event logger under its shortened name (`com.bytedance.monitor.a`,
// not served): a(type, name, metric) hands the metric of that scene to the APM stand-in's MonitorApi.
package com.bytedance.monitor;

import com.bytedance.apm.MonitorApi;

import org.json.JSONObject;

public final class a {
    private a() {
    }

    public static void a(String type, String name, JSONObject metric) {
        MonitorApi.monitorEvent(type + "." + name, null, metric, null);
    }
}
