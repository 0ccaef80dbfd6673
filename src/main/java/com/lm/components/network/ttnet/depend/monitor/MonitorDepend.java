/*
 * Declares monitoring hooks: send a typed JSON log, report a request's start and end times, URL,
 * network type, IP and error code, and query a per-type log switch.
 */
package com.lm.components.network.ttnet.depend.monitor;

import org.json.JSONObject;

public interface MonitorDepend {

    void monitorLogSend(String type, JSONObject data);

    void reportEventIfReady(long startTime, long endTime, String url, String netType, String netIp, int errCode, JSONObject extJson);

    void reportEvent(long startTime, long endTime, String url, String netType, String netIp, int errCode, JSONObject extJson);

    boolean getLogTypeSwitch(String type);

}
