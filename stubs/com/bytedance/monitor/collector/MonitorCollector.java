// Stand-in for the monitor SDK's collector registry: keeps the callbacks registered with it.
package com.bytedance.monitor.collector;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MonitorCollector {
    static final List<Runnable> CALLBACKS = new CopyOnWriteArrayList<>();

    private MonitorCollector() {
    }

    public static void register(Runnable callback) {
        if (!CALLBACKS.contains(callback)) {
            CALLBACKS.add(callback);
        }
    }
}
