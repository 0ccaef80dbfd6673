/*
 * Wraps a map that callers fill in bulk and converts it to JSON, returning null while the map is
 * empty.
 */
package com.sollanor.fuport.performance.metrics;

import com.ss.android.article.base.utils.JsonBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class MapMetrics {
    private HashMap<String, Object> values;

    public MapMetrics() {
        this.values = new HashMap<>();
    }

    /**
     * Copies the given entries in, overwriting any existing keys, and returns this for chaining; a
     * null argument makes HashMap.putAll throw.
     */
    public final MapMetrics putAll(HashMap<String, Object> values) {
        this.values.putAll(values);
        return this;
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
