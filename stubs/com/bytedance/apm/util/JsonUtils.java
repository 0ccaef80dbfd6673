// Stand-in for the APM SDK's JSON helpers.
package com.bytedance.apm.util;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {
    private JsonUtils() {
    }

    /** The int at the end of a path of nested objects; 0 when any step is missing. */
    public static int getNestedInt(JSONObject json, String... path) {
        JSONObject current = json;
        for (int i = 0; i < path.length - 1 && current != null; i++) {
            current = current.optJSONObject(path[i]);
        }
        return current == null ? 0 : current.optInt(path[path.length - 1], 0);
    }

    /** A shallow copy; an empty object for null. */
    public static JSONObject copyJson(JSONObject json) throws JSONException {
        return json == null ? new JSONObject() : new JSONObject(json.toString());
    }
}
