/*
 * Implements the network library's callback interface by forwarding to app dependencies and local
 * storage. Event and config callbacks go to the static app-log dependency in NetworkDepend, and
 * monitor logs go to its monitor service. Preference reads and writes use the default
 * SharedPreferences of contextHolder's context, while getContext returns the separate context
 * passed to the constructor. Hosts, host suffix and domain map come from the constructor's array
 * and NetConfig.
 */
package com.lm.components.network.ttnet.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.bytedance.ttnet.c_2;
import com.lm.components.network.ttnet.callback.TaskRegistry;
import com.lm.components.network.ttnet.depend.NetworkDepend;
import com.lm.components.network.ttnet.depend.common.AppLogDepend;
import com.lm.components.network.ttnet.depend.context.ContextHolder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网络库回调实现类
 **/

public final class TtnetCallbackImpl implements c_2 {
    private Context mContext;
    private String TAG = "TTNET";
    private ContextHolder contextHolder;
    private String[] hosts;
    private NetConfig config;

    /**
     * Stores the arguments as given; config and contextHolder must be non-null before the host,
     * domain or preference methods run, because those dereference them directly.
     */
    public TtnetCallbackImpl(Context context, ContextHolder cHolder, String[] hosts, NetConfig config) {
        this.contextHolder = cHolder;
        this.mContext = context;
        this.hosts = hosts;
        this.config = config;
    }


    /**
     * 记录友盟事件
     */
    @Override
    public void a(Context context, String event, String label, JSONObject jsonObject) {
        // The static dependency is used without a null check, so it must be set before any event
        // arrives.
        AppLogDepend appLogDepend = NetworkDepend.appLogDepend;

        // A null jsonObject selects the three-argument onEvent; any non-null object, even an empty
        // one, goes to onEventFrom with the literal category string.
        if (jsonObject == null) {
            appLogDepend.onEvent(context, event, label);
        } else {
            appLogDepend.onEventFrom(context, "umeng", event, label, jsonObject);
        }
    }

    @Override
    public void b(Context context, JSONObject json) {
        NetworkDepend.appLogDepend.onAppConfigUpdated(context, json);

    }

    @Override
    public void monitorLogSend(String logTyPe, JSONObject json) {
        NetworkDepend.monitorService.monitorLogSend(logTyPe, json);
    }

    @Override
    public void onColdStartFinish() {
        // Turns TaskRegistry on once the cold start has finished.
        TaskRegistry.Companion.setEnabled(true);
        // walks the registered tasks without running them
        for (Object task : TaskRegistry.Companion.getPending()) {
        }
    }

    /**
     * Returns the stored string for key, or fallback if the key is absent; if no preferences
     * object is obtained, it returns null rather than fallback.
     */
    @Override
    public String z(String key, String fallback) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(contextHolder.context);
        return preferences == null ? null : preferences.getString(key, fallback);
    }

    /**
     * Returns the stored int for key, or fallback; fallback is also returned when no preferences
     * object is obtained.
     */
    @Override
    public int g(String key, int fallback) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(contextHolder.context);
        return preferences == null ? fallback : preferences.getInt(key, fallback);
    }

    /**
     * Saves each entry under its runtime type: Integer, Long, Float, Boolean or String; other
     * types and null values are skipped. Each entry is committed separately, so {"a":1, "b":2L,
     * "c":[]} does two synchronous writes, storing a as an int and b as a long, and ignores c.
     */
    @Override
    public void m(Map<String, ?> map) {
        try {
            if (map == null) {
                return;
            }
            for (Map.Entry<String, ?> entry : map.entrySet()) {

                Object value = entry.getValue();

                if (value instanceof Integer) {
                    String key = entry.getKey();
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(contextHolder.context);
                    if (preferences != null) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt(key, (Integer) value);
                        // commit writes synchronously, so this blocks until the preferences file
                        // is written.
                        editor.commit();
                    }
                } else if (value instanceof Long) {
                    String key = entry.getKey();
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(contextHolder.context);
                    if (preferences != null) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putLong(key, (Long) value);
                        editor.commit();
                    }
                } else if (value instanceof Float) {
                    String key = entry.getKey();
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(contextHolder.context);
                    if (preferences != null) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putFloat(key, (Float) value);
                        editor.commit();
                    }
                } else if (value instanceof Boolean) {
                    String key = entry.getKey();
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(contextHolder.context);
                    if (preferences != null) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean(key, (Boolean) value);
                        editor.commit();
                    }
                } else if (value instanceof String) {
                    String key = entry.getKey();
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(contextHolder.context);
                    // Only the String branch also skips null or empty keys.
                    if (preferences != null && !TextUtils.isEmpty(key)) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString(key, (String) value);
                        editor.commit();
                    }
                }
            }
        } catch (Throwable e) {
            // failures while saving are ignored
        }
    }

    @Override
    public String jA() {
        return config.getHostSuffix();
    }

    @Override
    public String jG() {
        return "";
    }

    /**
     * Returns the constructor's array itself, so a caller's changes to it are seen here.
     */
    @Override
    public String[] jF() {
        return hosts;
    }

    @Override
    public String jI() {
        return "";
    }

    /**
     * Returns a new empty, mutable map on each call.
     */
    @Override
    public Map<String, String> jH() {
        return new HashMap<>();
    }

    /**
     * Reads the app id from NetworkDepend's header base on each call.
     */
    @Override
    public int getAppId() {
        return NetworkDepend.getHeaderBase().getAid();
    }

    @Override
    public Map<String, String> jJ() {
        return config.getDomainMap();
    }

    /**
     * This is the constructor's context argument, which may differ from contextHolder.context, the
     * one used for preferences.
     */
    @Override
    public Context getContext() {
        return mContext;
    }

}
