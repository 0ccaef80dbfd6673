// Stand-in for the APM SDK's stored record: its JSON data.
package com.bytedance.apm.model;

import org.json.JSONObject;

public final class DataRecord {
    public JSONObject data;
}
