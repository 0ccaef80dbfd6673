// Stand-in for TTNet's app dependency interface (ITTNetDepend), which the app implements
// (TtnetCallbackImpl) and hands to TTNetInit: events and monitor logs, saved settings, hosts,
// app id and context.
package com.bytedance.ttnet;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

public interface c_2 {
    /** Records an analytics event. */
    void a(Context context, String event, String label, JSONObject extra);

    /** Receives the app config TTNet fetched. */
    void b(Context context, JSONObject config);

    void monitorLogSend(String logType, JSONObject json);

    void onColdStartFinish();

    /** A saved string setting. */
    String z(String key, String fallback);

    /** A saved int setting. */
    int g(String key, int fallback);

    /** Saves settings. */
    void m(Map<String, ?> settings);

    /** The host suffix. */
    String jA();

    String jG();

    /** The hosts of the config domain. */
    String[] jF();

    String jI();

    Map<String, String> jH();

    int getAppId();

    /** The host map. */
    Map<String, String> jJ();

    Context getContext();
}
