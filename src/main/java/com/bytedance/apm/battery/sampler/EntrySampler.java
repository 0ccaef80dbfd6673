/*
 * Keeps samples keyed by integer in a concurrent map and walks them over the window since the
 * previous tick. A window is processed only when the map is non-empty and at least ten minutes
 * have passed since the previous tick. Subclasses decide in processEntry what each overlapping
 * entry contributes.
 */
package com.bytedance.apm.battery.sampler;

import com.bytedance.apm.battery.stack.StackSample;
import com.bytedance.apm.core.ActivityLifeObserver;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 有数据且距上次tick满10分钟时才统计一次
 * 注意：每次上报用的是当前时间
 */

public abstract class EntrySampler<T extends StackSample> implements SampleListener {

    ConcurrentHashMap<Integer, T> entries = new ConcurrentHashMap<>();
    /**
     * 上一次计算的时间
     */
    long lastTickMs;
    String mType;
    /**
     * 是否是前台监控，该变量用于上报
     */
    boolean mIsFront;

    EntrySampler(String type) {
        mType = type;
        mIsFront = ActivityLifeObserver.getInstance().isForeground();
    }

    protected abstract void processEntry(T entry, long startMs, long endMs);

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
        long now = System.currentTimeMillis();
        // lastTickMs starts at 0, so the first tick with entries processes a window from 0 to now.
        if (!(entries.size() == 0 || now - lastTickMs < 10 * 60_000)) {
            processWindow(lastTickMs, now);
        }
        // lastTickMs is reset on every tick, even a skipped one, so a window runs only when two
        // consecutive ticks are at least ten minutes apart.
        lastTickMs = now;
    }

    protected void processWindow(long windowStartMs, long windowEndMs) {
        Iterator<Map.Entry<Integer, T>> it = entries.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, T> entry = it.next();
            T sample = entry.getValue();
            // 移除错乱数据
            if (0 < sample.endTime && sample.endTime < sample.startTime) {
                it.remove();
                continue;
            }
            // 过早数据,
            if (0 < sample.endTime && sample.endTime < windowStartMs) {
                it.remove();
                continue;
            }
            // 忽略尚未开始的
            if (windowEndMs >= sample.startTime) {
                processEntry(sample, windowStartMs, windowEndMs);
            }
        }
    }
}
