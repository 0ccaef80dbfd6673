// Stand-in for the APM SDK's report header under its shortened name: the header fields sent
// with every report.
package com.bytedance.apm;

import org.json.JSONException;
import org.json.JSONObject;

public final class c_2 {
    private static final JSONObject HEADER = new JSONObject();

    private c_2() {
    }

    public static JSONObject getHeader() {
        return HEADER;
    }

    public static void a(String key, String value) {
        try {
            synchronized (HEADER) {
                HEADER.put(key, value);
            }
        } catch (JSONException ignored) {
            // key is not null
        }
    }
}
