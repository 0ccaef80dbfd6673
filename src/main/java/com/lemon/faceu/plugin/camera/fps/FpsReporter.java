/*
 * Measures average FPS per sample key after an effect switch and reports it as one event. Message
 * 0 on the background handler opens collection by setting mState to 0. It schedules message 1 five
 * seconds later only while fewer than 100 reports fall in the current 24-hour window, whose start
 * time and count persist in settings. Message 1 stops collection and averages each key's samples.
 * It then reports them with params, camera side and preview size, once per combination of camera
 * side, preview size and param values.
 */
package com.lemon.faceu.plugin.camera.fps;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.sollanor.fuport.performance.metrics.CameraMetrics;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.threadpool.handler.HandlerFactory;
import com.lm.components.threadpool.handler.HandlerType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 帧率埋点上报
 */
public final class FpsReporter {

    private static FpsReporter instance;
    /**
     * Lookup from an int code to a report key name, filled once in the static block below.
     */
    public static final SparseArray<String> effectIdKeys;
    static {
        effectIdKeys = new SparseArray<>();
        effectIdKeys.put(3, "smooth_id");
        effectIdKeys.put(7, "blusher_id");
        effectIdKeys.put(4, "reshape_id");
        effectIdKeys.put(8, "eyebrow_id");
        effectIdKeys.put(11, "eye_line_id");
        effectIdKeys.put(10, "eye_shadow_id");
        effectIdKeys.put(9, "facial_id");
        effectIdKeys.put(12, "hair_dye_id");
        effectIdKeys.put(6, "lipstick_id");
        effectIdKeys.put(5, "filter_id");
        effectIdKeys.put(1, "sticker_id");
        effectIdKeys.put(20, "improve_looks_id");
        effectIdKeys.put(18, "beautify_whitening_id");
        effectIdKeys.put(19, "pupil_id");
    }

    public static FpsReporter getInstance() {
        if (instance == null) {
            instance = new FpsReporter();
        }
        return instance;
    }

    public boolean mFrontCamera = false;
    public int mState = -1;
    public FpsHandler handler;
    public ConcurrentHashMap<String, Object> params;
    ConcurrentHashMap<String, FpsBucket> fpsSamples;
    HashSet<String> reportedKeys;
    String previewSize;

    /**
     * 24 h = 86,400,000 ms, the length of one quota window.
     */
    private final long dayMillis = 24 * 60 * 60 * 1000;
    private final int maxRecordsPerDay = 100;
    long recordStartTime = 0;
    int recordCount = 0;
    private final int startDelayMs = 3 * 1000;
    private final int reportDelayMs = 5 * 1000;

    /**
     * add and sum share the bucket's monitor, so a sum never runs while a sample is being
     * appended.
     */
    static final class FpsBucket {
        public synchronized void add(Integer value) {
            values.add(value);
        }

        public synchronized Integer sum() {
            Integer result = 0;
            for (Integer value : values) {
                result += value;
            }
            return result;
        }

        List<Integer> values;

        FpsBucket() {
            values = new ArrayList<>();
        }
    }

    public final void recordSample(String key, int value) {
        // Samples are kept only while collecting, that is, between message 0 and message 1.
        if (mState != 0) return;
        if (fpsSamples == null) return;

        FpsBucket bucket = fpsSamples.get(key);
        if (bucket == null) {
            bucket = new FpsBucket();
            fpsSamples.put(key, bucket);
        }

        bucket.add(value);
    }

    private FpsReporter() {
        this.reportedKeys = new HashSet<>();
        // Messages are handled on a background looper, not on the caller's thread.
        handler = new FpsHandler(this, HandlerFactory.Holder.INSTANCE.obtain(HandlerType.BACKGROUND, null).getLooper());
        reset();
    }

    public final void reset() {
        params = new ConcurrentHashMap<>();
        fpsSamples = new ConcurrentHashMap<>();
        // Cancelling pending messages means a scheduled report does not fire after reset.
        handler.removeCallbacksAndMessages(null);
    }

    public static final class FpsHandler extends Handler {
        /**
         * Held weakly so queued messages do not keep the reporter alive; if it is gone the message
         * is dropped.
         */
        private WeakReference<FpsReporter> reporterRef;

        FpsHandler(FpsReporter reporter, Looper looper) {
            super(looper);
            reporterRef = new WeakReference<>(reporter);
        }

        @Override
        public final void handleMessage(Message msg) {
            FpsReporter thiz = reporterRef.get();
            if (thiz == null) {
                return;
            }

            switch (msg.what) {

                case 0: {
                    thiz.mState = 0;
                    thiz.handler.removeCallbacksAndMessages(null);

                    // Settings are read only while the in-memory counters are unset; with no
                    // stored start time the current time opens the window.
                    if (thiz.recordStartTime <= 0 || thiz.recordCount <= 0) {
                        thiz.recordStartTime = SettingsStore.CameraPrefs.INSTANCE.getLong("sys_fps_start_record_time", System.currentTimeMillis());
                        thiz.recordCount = SettingsStore.CameraPrefs.INSTANCE.getInt("sys_fps_record_count", 0);
                    }

                    // For example, a window opened 25 h ago is older than dayMillis, so it
                    // restarts now with a count of 0.
                    if (System.currentTimeMillis() - thiz.recordStartTime >= thiz.dayMillis) {
                        thiz.recordStartTime = System.currentTimeMillis();
                        thiz.recordCount = 0;
                    }

                    // At 100 reports no report is scheduled and mState stays 0.
                    if (System.currentTimeMillis() - thiz.recordStartTime < thiz.dayMillis && thiz.recordCount < thiz.maxRecordsPerDay) {
                        thiz.fpsSamples.clear();
                        thiz.handler.sendEmptyMessageDelayed(1, thiz.reportDelayMs);
                    }
                }
                break;

                case 1: {
                    // mState 1 makes recordSample ignore further samples.
                    thiz.mState = 1;
                    thiz.handler.removeCallbacksAndMessages(null);
                    if (thiz.params.isEmpty() || thiz.previewSize == null) {
                        return;
                    }

                    // For example, front camera, previewSize "1280x720" and a single param value 5
                    // give "true_1280x720_[5]"; with several values the order follows the map's
                    // iteration order.
                    String key = (thiz.mFrontCamera + "_") + thiz.previewSize + "_" + thiz.params.values().toString();
                    // reset does not clear reportedKeys, so a combination reports at most once per
                    // instance.
                    if (thiz.reportedKeys.contains(key)) {
                        return;
                    }
                    thiz.reportedKeys.add(key);

                    HashMap<String, Object> paramMap = new HashMap<String, Object>(thiz.params);
                    paramMap.put("camera", thiz.mFrontCamera ? "front" : "rear");
                    paramMap.put("preview_size", thiz.previewSize);

                    // The samples map is swapped before averaging, so any later sample lands in a
                    // fresh map rather than the one being read.
                    ConcurrentHashMap<String, FpsBucket> fpsData = thiz.fpsSamples;
                    thiz.fpsSamples = new ConcurrentHashMap<>();
                    Set<Map.Entry<String, FpsBucket>> buckets = fpsData.entrySet();
                    for (Map.Entry<String, FpsBucket> bucketEntry : buckets) {
                        String bucketKey = bucketEntry.getKey();
                        FpsBucket bucketValue = bucketEntry.getValue();

                        int sum = bucketValue.sum();
                        int size = bucketValue.values.size();
                        // Rounded mean: 30, 29 and 28 give 87 / 3 = 29. size is at least 1 because
                        // recordSample creates a bucket only together with its first sample.
                        paramMap.put(bucketKey, Math.round(sum * 1.0f / size));
                    }

                    Logger.i("FpsReporter", thiz.recordCount + "，onReport: " + paramMap);

                    StatsReporter.reportEventWithParams("switch_effect", paramMap);

                    CameraMetrics metrics = new CameraMetrics();
                    metrics.values.putAll(paramMap);
                    metrics.reportFps();

                    // The window start is persisted only with the window's first report; the count
                    // is persisted after every report.
                    if (thiz.recordCount == 0) {
                        SettingsStore.CameraPrefs.INSTANCE.setLong("sys_fps_start_record_time", System.currentTimeMillis());
                    }
                    ++thiz.recordCount;
                    SettingsStore.CameraPrefs.INSTANCE.setInt("sys_fps_record_count", thiz.recordCount);
                }
                break;

            }
        }
    }
}
