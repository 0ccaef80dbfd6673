package com.bytedance.apm.battery.sampler;

import com.bytedance.apm.battery.stats.BatteryStats;
import com.bytedance.apm.model.SampleEvent;

/**
 * Callbacks a sampler gets for state switches and periodic ticks, and for adding events into
 * stats.
 */
public interface SampleListener {

    void onForeground();

    void onBackground();

    void tick();

    void accumulate(BatteryStats stats, SampleEvent event);
}
