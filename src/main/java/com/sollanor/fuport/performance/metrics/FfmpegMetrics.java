/*
 * Reports the outcome of an ffmpeg video cut as status 0 on success or 1 on failure, with extras
 * taken from the private value map.
 */
package com.sollanor.fuport.performance.metrics;

import com.bytedance.apm.b_2;
import com.ss.android.article.base.utils.JsonBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class FfmpegMetrics {
    private HashMap<String, Object> values = new HashMap<>();


    private JSONObject toJson() {
        // An empty map gives null, and the cut event is then sent without extras.
        if (values.isEmpty())
            return null;
        JsonBuilder jsonBuilder = new JsonBuilder();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            jsonBuilder.put(entry.getKey(), entry.getValue());
        }
        return jsonBuilder.create();
    }

    /**
     * ffmpeg 剪切视频
     */
    public final void reportFfmpegCut(boolean success) {
        b_2.monitorStatusAndDuration("ffmpeg_cut_video", success ? 0 : 1, toJson(), null);
    }
}
