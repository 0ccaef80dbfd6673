// Stand-in for the crash SDK's report helper: adds the custom data under "custom" of the report.
package com.bytedance.crash.util;

import com.bytedance.crash.entity.CrashData;
import com.bytedance.crash.entity.CrashHeader;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public final class ReportUtils {
    private ReportUtils() {
    }

    public static void appendCustomData(CrashData data, CrashHeader header, Map<String, String> custom) {
        appendCustomData(data.getJson(), header, custom);
    }

    public static void appendCustomData(JSONObject json, CrashHeader header, Map<String, String> custom) {
        if (custom == null || custom.isEmpty()) {
            return;
        }
        try {
            json.put("custom", new JSONObject(custom));
        } catch (JSONException ignored) {
            // key is not null
        }
    }
}
