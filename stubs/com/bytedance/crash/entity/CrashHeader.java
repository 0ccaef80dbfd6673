// Stand-in for the crash SDK's report header: app, device and user fields as JSON, with a
// "filters" object for tags.
package com.bytedance.crash.entity;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public final class CrashHeader {
    public final JSONObject json = new JSONObject();
    public final JSONObject filters = new JSONObject();

    private CrashHeader() {
        put("filters", filters);
    }

    public static CrashHeader create(Context context) {
        CrashHeader header = new CrashHeader();
        header.put("package", context.getPackageName());
        return header;
    }

    public static void appendRuntimeInfo(CrashHeader header) {
        Runtime runtime = Runtime.getRuntime();
        header.put("free_memory", runtime.freeMemory());
        header.put("total_memory", runtime.totalMemory());
    }

    public static void appendStaticInfo(CrashHeader header) {
        header.put("os_version", Build.VERSION.RELEASE);
        header.put("device_model", Build.MODEL);
    }

    public void setCustomInfo(Map<String, String> customInfo) {
        put("custom", customInfo == null ? null : new JSONObject(customInfo));
    }

    public void setDeviceId(String deviceId) {
        put("device_id", deviceId);
    }

    public void setUserId(long userId) {
        put("user_id", userId);
    }

    private void put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
            // keys are never null
        }
    }
}
