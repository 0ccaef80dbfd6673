/*
 * Monitor whose collectData returns null unconditionally, so it contributes no data.
 */
package com.sollanor.fuport.performance;

import java.util.HashMap;

public final class NullMonitorI extends PerformanceMonitor {

    @Override
    protected final HashMap<String, Object> collectData() throws Exception {
        return null;
    }
}
