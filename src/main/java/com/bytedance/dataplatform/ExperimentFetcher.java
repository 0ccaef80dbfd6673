/*
 * Builds the experiment table from a JSON config source on a shared single-thread scheduler.
 * refresh replaces any previous periodic task with one that runs at once and then hourly, fetching
 * a JSON reply from the source and checking its code and data fields. saveConfig then reduces each
 * experiment to its val, collects vid and et values, swaps the table and persists it under one
 * lock, and reports the collected values to the listener outside the lock.
 */
package com.bytedance.dataplatform;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实验配置下发类
 */
final class ExperimentFetcher {
    // 配置来源
    ConfigSource source;
    // 监听服务
    private ExperimentListener listener;
    // 用于读写 SharedPreferences
    private Context context;
    // 实验值缓存
    private Map<String, Object> cachedValues;
    // 实验配置
    private JSONObject experimentValues;
    // 刷新任务
    private Future refreshTask;

    /**
     * Example: {"a":{"val":1,"vid":"v","et":5}} yields experiments a=1, vid a→v and et v→5; if vid
     * is missing, a=1 is still kept because the put happens before the failing getString.
     */
    final void saveConfig(JSONObject experimentObject) {
        JSONObject experiments = new JSONObject();
        Map<String, String> vidCache = new HashMap<>();
        Map<String, Long> expCache = new HashMap<>();

        Iterator<String> itr = experimentObject.keys();
        while (itr.hasNext()) {
            String key = itr.next();
            try {
                // 每个实验包含 val、vid 和 et 字段
                JSONObject val = experimentObject.getJSONObject(key);
                experiments.put(key, val.get("val"));
                String vid = val.getString("vid");
                if (!TextUtils.isEmpty(vid)) {
                    vidCache.put(key, vid);

                    // This lookup throws when et is absent, after the vid has already been
                    // recorded, so that entry keeps its vid but gets no et.
                    long et = val.getLong("et");
                    if (et > 0) {
                        expCache.put(vid, et);
                    }
                }
            } catch (JSONException e) {
                continue; // skip entries that are not complete experiment objects
            }
        }

        // Clearing cachedValues, replacing experimentValues and writing SharedPreferences happen
        // in one locked step; apply writes asynchronously.
        synchronized (this) {
            cachedValues.clear();
            experimentValues = experiments;
            context.getSharedPreferences("SP_EXPERIMENT_CACHE", Context.MODE_PRIVATE)
                    .edit().putString("SP_EXPERIMENT_CACHE", experiments.toString()).apply();
        }
        listener.onExperimentUpdated(vidCache, expCache);
    }

    /**
     * 拉取实验配置表
     */
    public final synchronized void refresh() {
        // cancel(true) may interrupt a fetch that is already running.
        if (refreshTask != null) {
            refreshTask.cancel(true);
        }

        // Delay 0 runs the first fetch immediately; 60 * 60 * 1000 ms is one hour between the end
        // of one run and the start of the next.
        refreshTask = SchedulerHolder.executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    String configContent = source.fetchConfig();
                    JSONObject rawObject = new JSONObject(configContent);
                    if (!rawObject.has("code") || !rawObject.has("data")) {
                        return;
                    }

                    // A missing or non-numeric code becomes -1 and is rejected like any nonzero
                    // code.
                    int code = rawObject.optInt("code", -1);
                    if (code != 0) {
                        return;
                    }

                    JSONObject experimentObject = rawObject.getJSONObject("data");
                    saveConfig(experimentObject);
                } catch (Exception e) {
                    // 获取或解析失败时忽略，等待下次刷新
                }
            }
        }, 0, 60 * 60 * 1000, TimeUnit.MILLISECONDS);
    }
}
