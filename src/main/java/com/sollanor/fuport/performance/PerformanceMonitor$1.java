package com.sollanor.fuport.performance;

/**
 * Runnable that calls report on the given monitor, so it can be posted to a worker thread as
 * report requires.
 */
public final class PerformanceMonitor$1 implements Runnable {
    final PerformanceMonitor monitor;
    final String eventName;

    public PerformanceMonitor$1(PerformanceMonitor monitor, String eventName) {
        this.monitor = monitor;
        this.eventName = eventName;
    }

    @Override
    public final void run() {
        monitor.report(this.eventName);
    }
}
