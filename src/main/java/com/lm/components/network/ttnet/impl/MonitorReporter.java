/*
 * Forwards request events to the monitor service obtained from NetworkDepend. Any Throwable from
 * either report call is printed and not thrown. reportEventIfReady also skips the call when no
 * service is set. The switch lookup has no such guard.
 */
package com.lm.components.network.ttnet.impl;

import com.lm.components.network.ttnet.depend.NetworkDepend;

import org.json.JSONObject;

final class MonitorReporter {
    static void reportEvent(long aid, long startTime, String url, String ip, String method, int errorCode, int netType, JSONObject jsonObject) {
        try {
            NetworkDepend.getMonitorService().reportEvent(aid, startTime, url, ip, method, errorCode, jsonObject);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    static void reportEventIfReady(long aid, long startTime, String url, String ip, String method, int errorCode, int netType, JSONObject jsonObject) {
        try {
            if (NetworkDepend.getMonitorService() != null) {
                NetworkDepend.getMonitorService().reportEventIfReady(aid, startTime, url, ip, method, errorCode, jsonObject);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Reads the service's switch for a named log type. NetworkMonitorHook uses it to decide which
     * events get reported.
     */
    static boolean getLogTypeSwitch(String type) {
        return NetworkDepend.getMonitorService().getLogTypeSwitch(type);
    }
}
