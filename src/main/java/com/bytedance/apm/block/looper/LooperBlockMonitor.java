/*
 * Records method samples from main-thread looper dispatches into MethodSampler's shared static
 * buffer. On the first qualifying dispatch it also moves the sampler out of its waiting state: it
 * schedules the sample task and a 15-second timeout. Dispatches carrying the marker value 1048574
 * pair a start with the next end into a DispatchRecord kept in a bounded list. A record is only
 * stored when onDispatchStart has set currentRecord before onDispatchEnd runs.
 */
package com.bytedance.apm.block.looper;

import android.os.Looper;
import android.os.SystemClock;

import com.bytedance.apm.block.sampling.MethodSampler;
import com.bytedance.apm.block.sampling.TimeoutTask;
import com.bytedance.apm.logging.ApmLogger;
import com.bytedance.monitor.collector.MonitorCollector;

import java.util.LinkedList;

public final class LooperBlockMonitor implements LooperDispatchListener {

    private DispatchRecord currentRecord;

    private final LinkedList<DispatchRecord> records = new LinkedList<>();

    /**
     * Read once when the class is initialized, so a main looper must already exist at that point.
     */
    private final static long mainThreadId = Looper.getMainLooper().getThread().getId();

    /**
     * Pairs the sample index and timestamp found at a marked dispatch start with those found at
     * the matching end.
     */
    static final class DispatchRecord {
        int inMethodIndex;
        int outMethodIndex;

        long startTime;
        long endTime;
        long findTime;

        public DispatchRecord(int inMethodIndex, long startTime) {
            this.inMethodIndex = inMethodIndex;
            this.startTime = startTime;
        }

        @Override
        public String toString() {
            return "{" +
                    "inMethodIndex=" + inMethodIndex +
                    ", outMethodIndex=" + outMethodIndex +
                    ", startTime=" + startTime +
                    ", endTime=" + endTime +
                    ", findTime=" + findTime +
                    '}';
        }
    }

    /**
     * Holder idiom: the singleton is built only when InstanceHolder is first touched.
     */
    public static final class InstanceHolder {
        public static final LooperBlockMonitor instance = new LooperBlockMonitor();
    }

    /**
     * Cleared after the first marked dispatch end, so at most one in/out log pair is written each
     * time it is enabled.
     */
    private static boolean sDebug = false;

    private LooperBlockMonitor() {
    }

    @Override
    public final void onDispatchStart(long x) {
        boolean markerId = x == 1048574L;
        if (Thread.currentThread().getId() != mainThreadId) {
            return;
        }
        int currentIndex = (int) x;
        // Sampling requires a non-negative sampler status and an index below 1048575.
        if (MethodSampler.status >= 0 && 1048575 > currentIndex) {
            // Double-checked under sampleLock so that only one dispatch does the startup work;
            // setting status to 1 keeps later calls out.
            if (MethodSampler.status == Integer.MAX_VALUE) {
                synchronized (MethodSampler.sampleLock) {
                    if (MethodSampler.status == Integer.MAX_VALUE) {
                        MethodSampler.delayTime = SystemClock.uptimeMillis() - MethodSampler.startUptime;
                        MethodSampler.sHandler.removeCallbacksAndMessages(null);
                        MethodSampler.sHandler.postDelayed(MethodSampler.sampleRunnable, 5L);
                        MethodSampler.sHandler.postDelayed(MethodSampler.timeoutTask = new TimeoutTask(), 15000L);

                        MonitorCollector.register(MethodSampler.collectorCallback);

                        MethodSampler.status = 1;
                    }
                }
            }

            // Only passes when the sampler's target thread is this main thread; isSampling blocks
            // a nested record while one is in progress.
            if (Thread.currentThread().getId() == MethodSampler.sampleThread.getId() && !MethodSampler.isSampling) {
                MethodSampler.isSampling = true;
                // The sample counter wraps around once the buffer is full
                if (MethodSampler.sampleCounter < 600000) {
                    MethodSampler.recordSample(currentIndex, MethodSampler.sampleCounter, true, markerId);
                } else if (MethodSampler.sampleCounter == 600000) {
                    MethodSampler.sampleCounter = 0;
                    MethodSampler.recordSample(currentIndex, MethodSampler.sampleCounter, true, markerId);
                } else {
                    MethodSampler.sampleCounter = -1;
                }
                MethodSampler.sampleCounter += 1;
                MethodSampler.isSampling = false;
            }
        }

        if (markerId) {
            // The sample info is looked up by the decimal string form of the dispatch value.
            MethodSampler.SampleInfo si = MethodSampler.findSampleInfo(String.valueOf(x));
            if (sDebug) {
                ApmLogger.i("SceneMethodsInfo", "looper-dispatch-in");
            }
            currentRecord = new DispatchRecord(si.index, si.timestamp);
        }
    }

    @Override
    public final void onDispatchEnd(long x) {
        boolean markerId = x == 1048574L;
        if (Thread.currentThread().getId() != mainThreadId) {
            return;
        }
        int currentIndex = (int) x;
        // Unlike the start path, there is no startup step here and no isSampling guard.
        if (MethodSampler.status >= 0
                && 1048575 > currentIndex
                && Thread.currentThread().getId() == MethodSampler.sampleThread.getId()) {
            if (MethodSampler.sampleCounter < 600000) {
                MethodSampler.recordSample(currentIndex, MethodSampler.sampleCounter, false, markerId);
            } else if (MethodSampler.sampleCounter == 600000) {
                MethodSampler.sampleCounter = 0;
                MethodSampler.recordSample(currentIndex, MethodSampler.sampleCounter, false, markerId);
            } else {
                MethodSampler.sampleCounter = -1;
            }
            MethodSampler.sampleCounter += 1;
        }

        if (markerId) {
            MethodSampler.SampleInfo si = MethodSampler.findSampleInfo(String.valueOf(x));
            // A marked end that has no preceding marked start adds nothing.
            if (currentRecord != null) {
                currentRecord.outMethodIndex = si.index;
                currentRecord.endTime = si.timestamp;
                // Drops the oldest entry once there are more than 60000, so the list holds at most
                // 60001.
                if (records.size() > 60000) {
                    records.removeFirst();
                }
                records.add(currentRecord);
            }
            if (sDebug) {
                ApmLogger.i("SceneMethodsInfo", "looper-dispatch-out");
                sDebug = false;
            }
        }
    }
}
