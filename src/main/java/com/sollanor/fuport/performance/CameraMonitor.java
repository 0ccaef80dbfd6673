/*
 * Reports whether the camera opened and started its preview, as "success" or "fail" strings.
 * cameraFacing stays -1 until it is set, and until then collectData returns null so nothing is
 * reported; 0 maps to back and any other value to front.
 */
package com.sollanor.fuport.performance;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class CameraMonitor extends PerformanceMonitor {

    public static boolean openSuccess;
    public static boolean startPreviewSuccess;
    private static AtomicInteger cameraFacing = new AtomicInteger(-1);

    @Override
    public final HashMap<String, Object> collectData() throws Exception {
        if (cameraFacing.get() == -1) {
            return null;
        }

        HashMap<String, Object> result = new HashMap<>();
        result.put("param_camera_api", "Camera1");
        result.put("param_camera_type", cameraFacing.intValue() == 0 ? "back" : "front");

        result.put("param_open_success", openSuccess ? "success" : "fail");
        result.put("param_start_preview_success", startPreviewSuccess ? "success" : "fail");

        return result;
    }

}
