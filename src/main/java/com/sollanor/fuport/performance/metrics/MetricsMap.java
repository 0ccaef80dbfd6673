/*
 * Public value map that callers fill directly; toJson copies each entry into a JsonBuilder and
 * returns null when the map is empty.
 */
package com.sollanor.fuport.performance.metrics;

import com.ss.android.article.base.utils.JsonBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class MetricsMap {
    public HashMap<String, Object> values = new HashMap<>();

    public MetricsMap() {
    }

    public final JSONObject toJson() {
        if (values.isEmpty())
            return null;
        JsonBuilder jsonBuilder = new JsonBuilder();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            jsonBuilder.put(entry.getKey(), entry.getValue());
        }
        return jsonBuilder.create();
    }
}
