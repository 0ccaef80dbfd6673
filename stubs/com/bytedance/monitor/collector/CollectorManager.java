// Stand-in for the monitor SDK's collector manager: the collectors and the config last applied.
package com.bytedance.monitor.collector;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CollectorManager {
    private static final CollectorManager INSTANCE = new CollectorManager();

    public final List<BaseCollector> collectors = new CopyOnWriteArrayList<>();
    public volatile CollectorConfig currentConfig;

    private CollectorManager() {
    }

    public static CollectorManager getInstance() {
        return INSTANCE;
    }
}
