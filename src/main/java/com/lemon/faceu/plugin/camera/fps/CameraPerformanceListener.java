/*
 * Turns camera pipeline event messages, chosen by their what code, into performance bookkeeping.
 * Frame-arrival codes mark frames in FrameRateReporter, fps and face-detection samples carried in
 * arg1 or obj go to FpsReporter, and launch-timing codes write static timestamps in
 * AppLaunchMonitor. Later events subtract those timestamps from one another, so the interval
 * reported on code 14 is measured from the time code 11 stored. Many listed codes, and every code
 * without a case, return without side effects.
 */
package com.lemon.faceu.plugin.camera.fps;

import android.graphics.Point;
import android.os.SystemClock;

import com.sollanor.fuport.common.events.OriginalEvent;
import com.sollanor.fuport.common.events.OriginalEventVariant;
import com.sollanor.fuport.performance.AppLaunchMonitor;
import com.sollanor.fuport.performance.metrics.CameraMetrics;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.pieffect.EffectEngineWrapper;
import com.lm.camerabase.event2.EventMessage;
import com.lm.camerabase.event2.EventListener;
import com.lm.components.thread.event.EventBus;
import com.lm.faceutil.FuCvDetector;

public final class CameraPerformanceListener implements EventListener {
    @Override
    public final void onEvent(EventMessage eventMessage) {
        switch (eventMessage.what) {
            case 1:
                return;
            case 4:
                return;
            case 5:
                return;
            case 6:
                // Each code-6 event registers a new touch listener with the effect engine. The
                // listener passes a tap's x and y to the detector singleton's cvlibManager, and
                // drops the tap while that manager is null.
                EffectEngineWrapper.setOnTouchCommondListener(new EffectEngineWrapper.OnTouchCommandListener() {

                    @Override
                    public final void onClick(float x, float y) {
                        FuCvDetector detector = FuCvDetector.InstanceHolder.instance;
                        if (detector.cvlibManager != null) {
                            detector.cvlibManager.updateSlamLocation(x, y);
                        }
                    }
                });
                return;
            case 7:
                return;
            case 8:
                return;
            case 9:
                return;
            case 10:
                // obj is cast to Point, so a non-null object of another type throws
                // ClassCastException. A null point leaves the stored preview size unchanged, and a
                // 1280 by 720 point is stored as "1280x720".
                Point point = (Point) eventMessage.obj;
                if (point != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(point.x);
                    sb.append("x");
                    sb.append(point.y);
                    FpsReporter.getInstance().previewSize = sb.toString();
                    return;
                }
                return;
            case 11:
                // Wall-clock start of preview, which code 14 subtracts from the first frame time.
                AppLaunchMonitor.cameraPreviewStart = System.currentTimeMillis();
                return;
            case 13:
                // Codes 13, 17 and 26 each mark one frame under their own key: preview, detect and
                // render. FrameRateReporter drops these marks unless it has been started.
                FrameRateReporter.getInstance().recordFrame("preview");
                return;
            case 14:
                // Only the first code-14 event, seen while firstCameraFrame is still zero,
                // reports. With preview started at 1000 and the first frame at 1350, the metric
                // sent is 350 ms.
                if (AppLaunchMonitor.firstCameraFrame == 0) {
                    AppLaunchMonitor.firstCameraFrame = System.currentTimeMillis();
                    new CameraMetrics().put("key_camera_start_preview_api_time", AppLaunchMonitor.firstCameraFrame - AppLaunchMonitor.cameraPreviewStart).reportStartPreviewTime();
                    return;
                }
                return;
            case 15:
                SystemClock.uptimeMillis();
                return;
            case 17:
                ((Boolean) eventMessage.obj).booleanValue();
                FrameRateReporter.getInstance().recordFrame("detect");
                SystemClock.uptimeMillis();
                return;
            case 22:
                EventBus.INSTANCE.dispatch(new OriginalEventVariant());
                return;
            case 23:
                // arg1 carries a rate already measured by the sender; codes 23, 24 and 25 store it
                // under different sample names.
                FpsReporter.getInstance().recordSample("preview_fps", eventMessage.arg1);
                return;
            case 24:
                FpsReporter.getInstance().recordSample("detect_fps", eventMessage.arg1);
                return;
            case 25:
                int fps = eventMessage.arg1;
                Logger.d("FuCameraMonitorListener", "on draw frame fps = ".concat(String.valueOf(fps)));
                FpsReporter.getInstance().recordSample("draw_fps", fps);
                return;
            case 26:
                FrameRateReporter.getInstance().recordFrame("render");
                return;
            case 27:
                return;
            case 28:
                // Runs only while firstDrawEnd is still zero, so these launch times are set once.
                if (AppLaunchMonitor.firstDrawEnd == 0) {
                    // Converts the message's uptime stamp to wall-clock time by subtracting how
                    // long ago it was posted. A wall clock of 1,000,000, an uptime of 5,000 and a
                    // when of 4,800 give 999,800, which is stored as both the first-draw end and
                    // the camera-first-frame end.
                    AppLaunchMonitor.firstDrawEnd = AppLaunchMonitor.cameraFirstFrameEnd = System.currentTimeMillis() - (SystemClock.uptimeMillis() - eventMessage.when);
                    // With a positive adDetailSource the interval ends at fragment creation,
                    // otherwise it ends at ad detail end; both start at adLoadEnd.
                    if (AppLaunchMonitor.adDetailSource > 0) {
                        AppLaunchMonitor.lastReportTime = AppLaunchMonitor.fragmentCreateStart - AppLaunchMonitor.adLoadEnd;
                    } else {
                        AppLaunchMonitor.lastReportTime = AppLaunchMonitor.adDetailEnd - AppLaunchMonitor.adLoadEnd;
                    }
                }
                // Dispatched on every code-28 event, not just the first.
                EventBus.INSTANCE.dispatch(new OriginalEvent());
                return;
            case 29:
                Object obj = eventMessage.obj;
                // Expects an array of face count, recognize duration and an optional yuv2rgba
                // duration, and ignores any other obj type. The recognize duration is recorded
                // only when at least one face was found.
                if (obj instanceof int[]) {
                    int[] faceData = (int[]) obj;
                    FpsReporter.getInstance().recordSample("face_count", faceData[0]);
                    if (faceData[0] > 0) {
                        FpsReporter.getInstance().recordSample("recognize_duration", faceData[1]);
                    }
                    if (faceData.length > 2) {
                        FpsReporter.getInstance().recordSample("yuv2rgba_duration", faceData[2]);
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }
}
