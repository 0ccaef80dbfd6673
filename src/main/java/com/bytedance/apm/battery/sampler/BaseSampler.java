/*
 * Samplers built on this base track the foreground flag through lifecycle callbacks and, on each
 * tick, post onUpdate to the worker thread. Subclasses call report, which wraps a measured amount
 * in a SampleEvent with the type and the current time and hands it to the battery collector.
 */
package com.bytedance.apm.battery.sampler;

import com.bytedance.apm.AppConfig;
import com.bytedance.apm.battery.stats.BatteryCollector;
import com.bytedance.apm.core.ActivityLifeObserver;
import com.bytedance.apm.model.SampleEvent;
import com.bytedance.apm.thread.worker.WorkerThread;

/**
 * 基类
 */

public abstract class BaseSampler implements SampleListener {

    boolean enabled;
    private String mType;
    boolean mIsFront;

    BaseSampler(String type) {
        mType = type;
        enabled = AppConfig.isEnabled();
        mIsFront = ActivityLifeObserver.getInstance().isForeground();

    }

    protected abstract void onUpdate(boolean isFront);

    @Override
    public void onForeground() {
        mIsFront = true;
    }

    @Override
    public void onBackground() {
        mIsFront = false;
    }

    @Override
    public final void tick() {
        postUpdate(mIsFront);
    }

    /**
     * The flag is passed in when the runnable is posted, so a state change before it runs does not
     * move the sample to the other bucket.
     */
    final void postUpdate(boolean isFront) {
        WorkerThread.handler.post(new Runnable() {
            @Override
            public void run() {
                onUpdate(isFront);
            }
        });
    }

    final void report(boolean isFront, long dura) {
        long timeMs = System.currentTimeMillis();
        SampleEvent event = new SampleEvent(isFront, timeMs, mType, dura);
        BatteryCollector.Holder.INSTANCE.record(event);
    }
}
