/*
 * Measures CPU time used since the previous sample, reports the difference and splits it into
 * foreground and background totals. On each state switch it first samples under the old state, so
 * time used before the switch is charged to that state.
 */
package com.bytedance.apm.battery.sampler;

import com.bytedance.apm.battery.stats.BatteryStats;
import com.bytedance.apm.model.SampleEvent;
import com.bytedance.apm.util.CpuTimeUtil;

/**
 * CPU时间片的采集
 */

public final class CpuTimeSampler extends BaseSampler {
    private long lastCpuTime = 0L;

    public CpuTimeSampler() {
        super("cpu_active_time");
    }


    @Override
    protected final void onUpdate(boolean isFront) {
        long cpuTime = CpuTimeUtil.getCpuTime();
        long duration = cpuTime - lastCpuTime;
        // The baseline moves only on a positive delta, so a reading that has not grown is measured
        // again from the same baseline on the next update.
        if (duration > 0) {
            report(isFront, duration);
            lastCpuTime = cpuTime;
        }
    }

    @Override
    public final void onForeground() {
        postUpdate(mIsFront);
        super.onForeground();
    }

    @Override
    public final void onBackground() {
        postUpdate(mIsFront);
        super.onBackground();
    }

    @Override
    public final void accumulate(BatteryStats stats, SampleEvent event) {
        if (event.isFront) {
            // Clock ticks (1/100 s) to ms, multiplied first so no remainder is dropped: 250
            // becomes 2500.
            stats.frontCpuTime += event.value * 1000L / 100L;
        } else {
            stats.backCpuTime += event.value * 1000L / 100L;
        }
    }
}
