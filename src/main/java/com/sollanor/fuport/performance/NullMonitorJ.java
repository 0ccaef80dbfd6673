package com.sollanor.fuport.performance;

import java.util.HashMap;

/**
 * This monitor collects nothing and always returns null.
 */
public final class NullMonitorJ extends PerformanceMonitor {

    @Override
    public final HashMap<String, Object> collect() throws Exception {
        return null;
    }
}
