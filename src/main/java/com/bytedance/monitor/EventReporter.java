/*
 * Monitoring facade: monitorEvent forwards straight to MonitorApi, while reportEvent prepares
 * header, extra and common JSON and posts a MonitorApi$5 task to the monitor thread's handler.
 */
package com.bytedance.monitor;

import com.bytedance.apm.MonitorApi;
import com.bytedance.apm.MonitorApi$5;
import com.bytedance.apm.thread.MonitorThread;
import com.bytedance.apm.util.JsonUtils;

import org.json.JSONObject;

/**
 * 公共事件上报
 */
@Deprecated
public final class EventReporter {

    public static void monitorEvent(String serviceName, JSONObject logType, JSONObject metricsLogs, JSONObject extraLogs) {
        MonitorApi.monitorEvent(serviceName, logType, metricsLogs, extraLogs);
    }

    public static void reportEvent(String logType, String contentJson, JSONObject requestHeader) {
        // Any exception while building the JSON or posting is swallowed, so the caller gets no
        // signal that nothing was queued.
        try {
            JSONObject extraJson = JsonUtils.copyJson(null);
            JSONObject headerJson = JsonUtils.copyJson(requestHeader);
            JSONObject commonJson = MonitorApi.prepareExtra(null);
            // 在监控线程中异步上报
            MonitorThread.INSTANCE.handler.post(new MonitorApi$5(logType, contentJson, headerJson, extraJson, commonJson));
        } catch (Exception e) {
            //ignore
        }
    }
}
