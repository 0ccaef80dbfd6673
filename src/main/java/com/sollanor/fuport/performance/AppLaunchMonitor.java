/*
 * Turns launch timestamps, which other code stores in public static fields, into a one-time map of
 * phase durations. collectData returns nothing until firstCameraFrame is set. After that it
 * derives each metric as the difference of two timestamps and subtracts ad time and cameraDelay
 * from the totals measured from process start. The map is serialized through MetricsMap, the
 * first-draw value is also sent as its own JSON event, and the same map is returned so
 * PerformanceMonitor.report can pass it to the host.
 */
package com.sollanor.fuport.performance;

import com.sollanor.fuport.performance.metrics.MetricsMap;
import com.bytedance.monitor.a;
import com.bytedance.apm.b_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class AppLaunchMonitor extends PerformanceMonitor {
    public static long processStart;
    public static long frameworkLoaded;
    public static long appCreateStart;
    public static long appCreateEnd;
    public static long splashStart;
    public static long splashEnd;
    public static long homeCreateStart;
    public static long homeCreateEnd;
    public static long homeResumeTime;
    public static long fragmentCreateStart;
    public static long fragmentCreateEnd;
    public static long fragmentViewStart;
    public static long fragmentViewEnd;
    public static long cameraTriggerStart;
    public static long cameraOpenStart;
    public static long cameraOpenEnd;
    public static long cameraPreviewStart;
    public static long firstCameraFrame;
    public static long cameraFirstFrameEnd;
    public static long cameraReadyTime;
    public static long cameraStopTime;
    public static long firstDrawEnd;
    public static boolean asyncInflaterView;

    public static ConcurrentHashMap<String, Long> launchCosts = new ConcurrentHashMap<>();
    public static ArrayList<Object> pendingEvents = new ArrayList<>();

    private static boolean reported = false;
    public static long lastReportTime = 0L;

    public static long adShowStart;
    public static long adShowEnd;
    public static long adRequestStart;
    public static long adRequestEnd;
    public static long adLoadStart;
    public static long adLoadEnd;
    public static long adDetailSource;
    public static long adDetailEnd;

    public static long cameraDelay;

    @Override
    public final HashMap<String, Object> collectData() {
        // A null return tells report() there is nothing to send. A zero firstCameraFrame means no
        // camera frame has been stamped yet, and the reported flag makes the map one-shot.
        if(reported || firstCameraFrame==0){
            return null;
        }

        // The flag is set before any computation, so a later call returns null even if this call
        // throws further down.
        reported = true;

        HashMap<String, Object> result = new HashMap<>();

        // With an ad detail source, the detail span ends at fragment creation; otherwise it ends
        // at adDetailEnd. For example, adRequestEnd 1000 and adDetailEnd 1400 give 400.
        long adDetailTime = adDetailSource > 0 ? fragmentCreateStart-adRequestEnd : adDetailEnd-adRequestEnd;
        long loadAdTime = adRequestEnd-adLoadStart;
        result.put("load-ad", loadAdTime);
        result.put("ad_detail", adDetailTime);

        result.put("app-create", appCreateEnd - appCreateStart);

        // This is the total ad time removed from every process-start total. loadAdTime 300 plus
        // adDetailTime 400 gives 700, so firstCameraFrame 5000, processStart 1000 and cameraDelay
        // 100 yield 5000 - 1000 - 700 - 100 = 3200.
        int adDelay = (int) ((int) loadAdTime + adDetailTime);
        result.put("camera-init", cameraOpenStart - processStart - adDelay - cameraDelay);
        result.put("first-camera-frame", firstCameraFrame - processStart - adDelay - cameraDelay);
        result.put("first-draw-frame", firstCameraFrame - processStart - adDelay - cameraDelay);
        result.put("first-draw-frame-end", firstDrawEnd - processStart - adDelay - cameraDelay);

        long firstFrame = firstCameraFrame - processStart - adDelay - cameraDelay;
        result.put("app_start_total_time", firstFrame);

        // Whichever of framework load and first draw finishes later marks the end of the total
        // launch.
        long anchor = Math.max(frameworkLoaded, firstDrawEnd);
        result.put("total-app-start", anchor - processStart  - adDelay - cameraDelay);
        // Unlike the totals above, this span still includes the ad time and camera delay.
        result.put("framework-load", frameworkLoaded - processStart );

        result.put("application-create", appCreateEnd - appCreateStart);

        result.put("multicamerafragment-create", fragmentCreateEnd-fragmentCreateStart);
        result.put("multicamerafragment-initview", fragmentViewEnd-fragmentViewStart);
        result.put("total-camera", cameraFirstFrameEnd - cameraTriggerStart);
        result.put("camera_trigger", cameraOpenStart - cameraTriggerStart);
        result.put("camera-open", cameraOpenEnd - cameraOpenStart);
        result.put("camera-preview", firstCameraFrame - cameraPreviewStart);
        result.put("camera-firstframedraw", cameraFirstFrameEnd - firstCameraFrame);

        result.put("load-ad", loadAdTime);
        result.put("display-ad", adDetailTime);
        result.put("async_inflater_view", asyncInflaterView);

        MetricsMap metricsMap = new MetricsMap();
        metricsMap.values.putAll(result);
        b_2.monitorDuration("app_launch_data", metricsMap.toJson(), null);

        // The value is read back from the map: the Long is converted through its text to an int,
        // then widened to a float.
        float firstDrawTime = (long) Integer.parseInt(result.get("first-draw-frame").toString());
        // Failures here are swallowed so the map is still returned.
        try {
            JSONObject json= new JSONObject();
            json.put("first_draw_frame",firstDrawTime);
            a.a("start","first_draw_frame",json);
        } catch (Exception e) {
        }
        return result;
    }

}
