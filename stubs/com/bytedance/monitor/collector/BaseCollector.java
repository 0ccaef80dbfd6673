// Stand-in for the monitor SDK's collector base: a named module that takes a config.
package com.bytedance.monitor.collector;

public abstract class BaseCollector {
    public final String moduleName;

    protected BaseCollector(String moduleName) {
        this.moduleName = moduleName;
    }

    public abstract void applyConfig(CollectorConfig config);
}
