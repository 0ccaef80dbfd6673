// Stand-in for the APM SDK's battery collector: keeps the sample events the samplers record, in
// order (the SDK's storage and upload of them is not part of this build).
package com.bytedance.apm.battery.stats;

import com.bytedance.apm.model.SampleEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BatteryCollector {
    public static final class Holder {
        public static final BatteryCollector INSTANCE = new BatteryCollector();
    }

    public final List<SampleEvent> events = new CopyOnWriteArrayList<>();

    private BatteryCollector() {
    }

    public void record(SampleEvent event) {
        events.add(event);
    }
}
