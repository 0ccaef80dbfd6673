/*
 * Declares the app-log hooks the network layer calls: adding common parameters to maps or URLs,
 * reporting events with or without extra JSON, passing on config updates, and waiting for device
 * setup.
 */
package com.lm.components.network.ttnet.depend.common;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

/**
 * app log相关依赖
 **/
public interface AppLogDepend {

    //获取公共参数
    Map<String, String> processCommonParams(Map<String, String> baseParams);

    String addCommonParams(String url, boolean isHttps);

    void putCommonParams(Map<String, String> map, boolean isHttps);

    void onEvent(Context context, String eventName, String label);

    void onEventFrom(Context context, String category, String eventName, String label, JSONObject extraJson);

    void onAppConfigUpdated(Context context, JSONObject data);

    void tryWaitDeviceInit();
}
