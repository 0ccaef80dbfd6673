/*
 * Sends download success or failure for filters and stickers through b_2, attaching the private
 * value map as JSON when it holds entries.
 */
package com.sollanor.fuport.performance.metrics;

import com.bytedance.apm.b_2;
import com.ss.android.article.base.utils.JsonBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class DownloadMetrics {
    private HashMap<String, Object> values = new HashMap<>();

    public static DownloadMetrics create() {
        return new DownloadMetrics();
    }

    private JSONObject toJson() {
        // Returns null, not an empty object, when no values are present.
        if (values.isEmpty())
            return null;
        JsonBuilder jsonBuilder = new JsonBuilder();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            jsonBuilder.put(entry.getKey(), entry.getValue());
        }
        return jsonBuilder.create();
    }

    /**
     * 下载滤镜率
     */
    public final void reportFilterCount(boolean success) {
        // Status 0 means success and 1 means failure, the same encoding as the camera and ffmpeg
        // reports.
        b_2.monitorStatusAndDuration("download_filter_count", success ? 0 : 1, toJson(), null);
    }

    /**
     * 下载贴纸率
     */
    public final void reportStickerCount(boolean success) {
        b_2.monitorStatusAndDuration("download_sticker_count", success ? 0 : 1, toJson(), null);
    }
}
