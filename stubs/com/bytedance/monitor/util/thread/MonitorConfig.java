// Stand-in for the monitor SDK's thread config: the debug flag.
package com.bytedance.monitor.util.thread;

public final class MonitorConfig {
    private final boolean debug;

    public MonitorConfig(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }
}
