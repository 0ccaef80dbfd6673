// Stand-in for the APM SDK's method sampler, which the SDK's bytecode instrumentation feeds with
// method ids: keeps the state the looper block monitor drives (status, counter, handler) and, per
// method id, the buffer slot and time of its latest sample.
package com.bytedance.apm.block.sampling;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MethodSampler {
    public static final class SampleInfo {
        public final int index;
        public final long timestamp;

        SampleInfo(int index, long timestamp) {
            this.index = index;
            this.timestamp = timestamp;
        }
    }

    /** Integer.MAX_VALUE until sampling starts, 1 while it runs, negative when it is off. */
    public static volatile int status = Integer.MAX_VALUE;
    public static final Object sampleLock = new Object();
    public static final long startUptime = SystemClock.uptimeMillis();
    public static long delayTime;
    public static final Handler sHandler = new Handler(startThread().getLooper());
    public static final Runnable sampleRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };
    public static Runnable timeoutTask;
    public static final Runnable collectorCallback = new Runnable() {
        @Override
        public void run() {
        }
    };
    /** The thread whose dispatches are sampled: the main thread. */
    public static final Thread sampleThread = Looper.getMainLooper().getThread();
    public static boolean isSampling;
    public static int sampleCounter;

    private static final Map<String, SampleInfo> LATEST = new ConcurrentHashMap<>();

    private MethodSampler() {
    }

    private static HandlerThread startThread() {
        HandlerThread thread = new HandlerThread("apm-sampler");
        thread.start();
        return thread;
    }

    public static void recordSample(int methodId, int slot, boolean isIn, boolean marker) {
        LATEST.put(String.valueOf(methodId), new SampleInfo(slot, SystemClock.uptimeMillis()));
    }

    /** The latest sample of the method id; slot -1 at the current time when none was taken. */
    public static SampleInfo findSampleInfo(String methodId) {
        SampleInfo info = LATEST.get(methodId);
        return info != null ? info : new SampleInfo(-1, SystemClock.uptimeMillis());
    }
}
