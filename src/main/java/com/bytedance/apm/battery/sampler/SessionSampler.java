/*
 * Adds reference-counted sessions to the entry window. acquire starts the clock when the count
 * goes from 0 to 1, and release reports the elapsed time when it drops back to 0. While a session
 * is open, state switches and window processing report the time so far under the current state and
 * restart the clock. Each window also counts the entries it processes and sums their overlap with
 * the window, then scales both to per-ten-minute rates for reportRates.
 */
package com.bytedance.apm.battery.sampler;

import com.bytedance.apm.battery.stack.StackSample;
import com.bytedance.apm.battery.stats.BatteryCollector;
import com.bytedance.apm.model.SampleEvent;
import com.bytedance.apm.thread.worker.WorkerThread;

public abstract class SessionSampler<T extends StackSample> extends EntrySampler<T> implements SampleListener {

    /**
     * 引用计数
     */
    private volatile int useCount = 0;

    private long mStartTime;

    private int eventCount;

    private long activeTimeMs;

    SessionSampler(String type) {
        super(type);
    }

    @Override
    protected final void processWindow(long startMs, long endMs) {
        eventCount = 0;
        activeTimeMs = 0;

        // release sets mStartTime to -1, so this check reports nothing when no session has been
        // acquired since.
        if (useCount > 0 && mStartTime > 0) {
            long now = System.currentTimeMillis();
            long duration = now - mStartTime;
            reportDuration(duration, mIsFront);
            mStartTime = now;
        }
        super.processWindow(startMs, endMs);

        long now = System.currentTimeMillis();

        // 折算为每10分钟的数值
        double activeTick = activeTimeMs * 1.0d / (now - lastTickMs) * 60_000 * 10;
        double eventTick = eventCount * 1D / (now - lastTickMs) * 60_000 * 10;
        reportRates(activeTick, eventTick);
    }

    @Override
    protected final void processEntry(T entry, long startMs, long endMs) {
        eventCount++;

        // The bounds are clipped to the entry's overlap with the window. For a window of 1000–2000
        // and an entry of 500–1500, recordDuration gets 1500 - 500 = 1000, measured from the
        // entry's own start, while activeTimeMs grows by 1500 - 1000 = 500.
        if (entry.startTime >= startMs) {
            startMs = entry.startTime;
        }
        if (entry.endTime > 0 && endMs >= entry.endTime) {
            endMs = entry.endTime;
        }
        long start = entry.startTime;
        long end = endMs;
        recordDuration(entry, end - start);
        long length = endMs - startMs;
        if (length > 0) {
            activeTimeMs += length;
        }
    }

    @Override
    public final void onBackground() {
        if (useCount > 0 && mStartTime > 0) {
            long now = System.currentTimeMillis();
            long duration = now - mStartTime;
            reportDuration(duration, mIsFront);
            mStartTime = now;
        }
        super.onBackground();
    }

    @Override
    public final void onForeground() {
        if (useCount > 0) {
            long now = System.currentTimeMillis();
            long duration = now - mStartTime;
            reportDuration(duration, mIsFront);
            mStartTime = now;
        }
        super.onForeground();
    }

    /**
     * acquire and release are synchronized, so paired calls from different threads update the
     * count in turn. The field is volatile so the unsynchronized checks in the callbacks read its
     * latest value.
     */
    final synchronized void acquire() {
        useCount++;
        if (useCount == 1) {
            mStartTime = System.currentTimeMillis();
        }
    }

    final synchronized void release() {
        useCount--;
        if (useCount == 0) {
            long end = System.currentTimeMillis();
            reportDuration(end - mStartTime, mIsFront);
            mStartTime = -1;
        }
    }

    /**
     * The event timestamp is taken when the runnable runs on the worker thread, while the duration
     * and flag are fixed at the time of the call.
     */
    private void reportDuration(final long durationMs, boolean front) {
        WorkerThread.handler.post(new Runnable() {
            @Override
            public void run() {
                long timeMs = System.currentTimeMillis();
                SampleEvent event = new SampleEvent(front, timeMs, mType, durationMs);
                BatteryCollector.Holder.INSTANCE.record(event);
            }
        });
    }

    abstract void reportRates(double activeTick, double eventTick);

    protected abstract void recordDuration(T entry, long dura);
}
