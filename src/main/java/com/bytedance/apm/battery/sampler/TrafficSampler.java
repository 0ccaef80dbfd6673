/*
 * Reads the device traffic counters on each update and reports the received and sent byte deltas
 * since the previous reading. accumulate then adds these deltas to foreground or background
 * traffic. Both baselines start at -1, so the first successful snapshot only sets them. A null
 * snapshot leaves the baselines unchanged, and any exception is swallowed so the next tick tries
 * again.
 */
package com.bytedance.apm.battery.sampler;

import com.bytedance.apm.battery.stats.BatteryStats;
import com.bytedance.apm.model.SampleEvent;
import com.bytedance.apm.model.TrafficSnapshot;
import com.bytedance.apm.util.NetStatsUtil;

/**
 * 流量采集
 */

public final class TrafficSampler extends BaseSampler {
    private long lastRxBytes = -1;
    private long lastTxBytes = -1;
    private volatile boolean initialized;

    public TrafficSampler() {
        super("traffic");
    }

    @Override
    protected final void onUpdate(boolean isFront) {
        // enabled is read once in the base constructor, so when it is false no snapshot is ever
        // taken.
        if (!enabled) {
            return;
        }
        try {
            if (!initialized) {
                initialized = true;
            }
            TrafficSnapshot snaphot = NetStatsUtil.getTrafficSnapshot();
            if (snaphot != null) {
                if (lastTxBytes > -1 && lastRxBytes > -1) {
                    // Received and sent bytes are both reported with isFront, so accumulate
                    // adds them to frontTraffic or backTraffic by the state they were used in.
                    report(isFront, snaphot.rxBytes - lastRxBytes);

                    report(isFront, snaphot.txBytes - lastTxBytes);
                }
                lastRxBytes = snaphot.rxBytes;
                lastTxBytes = snaphot.txBytes;
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public final void accumulate(BatteryStats stats, SampleEvent event) {
        if (event.isFront) {
            stats.frontTraffic += event.value;
        } else {
            stats.backTraffic += event.value;
        }
    }
}
