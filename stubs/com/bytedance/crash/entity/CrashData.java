// Stand-in for the crash SDK's crash report: a JSON body, its header and the raw crash info.
package com.bytedance.crash.entity;

import org.json.JSONException;
import org.json.JSONObject;

public final class CrashData {
    public String crashInfo;
    private final JSONObject json = new JSONObject();
    private CrashHeader header;

    public JSONObject getJson() {
        return json;
    }

    public void put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
            // keys are never null
        }
    }

    public CrashHeader getHeader() {
        return header;
    }

    public void setHeader(CrashHeader header) {
        this.header = header;
        put("header", header.json);
    }

    /** Adds a tag to the header's filters. */
    public void addFilter(String key, String value) {
        if (header != null) {
            try {
                header.filters.put(key, value);
            } catch (JSONException ignored) {
                // keys are never null
            }
        }
    }
}
