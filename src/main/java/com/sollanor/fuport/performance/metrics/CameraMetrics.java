/*
 * Collects camera metric values in a public map and sends camera events through b_2. For the FPS
 * and preview-time events, the map is converted to JSON and passed along as extra data.
 */
package com.sollanor.fuport.performance.metrics;

import com.bytedance.apm.b_2;
import com.ss.android.article.base.utils.JsonBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class CameraMetrics {

    public HashMap<String, Object> values = new HashMap<>();

    /**
     * Returns this so that calls can be chained; a repeated key replaces the earlier value.
     */
    public final CameraMetrics put(String key, Object values) {
        this.values.put(key, values);
        return this;
    }

    public final JSONObject toJson() {
        // An empty map yields null rather than an empty JSON object, so reportFps and
        // reportStartPreviewTime pass null when nothing has been put.
        if (values.isEmpty())
            return null;
        JsonBuilder jsonBuilder = new JsonBuilder();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            jsonBuilder.put(entry.getKey(), entry.getValue());
        }
        return jsonBuilder.create();
    }

    public static void reportCameraOpenStatus(boolean success) {
        // Success is sent as status 0 and failure as 1, with no extra data attached.
        b_2.monitorStatusAndDuration("camera_open_status", success ? 0 : 1, null, null);
    }

    /**
     * FPS
     */
    public final void reportFps() {
        b_2.monitorDuration("camera_fps_report", toJson(), null);
    }

    /**
     * 开始预览耗时
     */
    public final void reportStartPreviewTime() {
        b_2.monitorDuration("camera_start_preview_api_time", toJson(), null);
    }

}
