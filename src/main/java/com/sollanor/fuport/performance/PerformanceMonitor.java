/*
 * Base for the monitors. init stores the host and its Context once, each subclass builds a map in
 * collectData, and report forwards a non-empty map under the given event name. ReportTask wraps a
 * monitor and an event name so report can run on a worker thread. init must run first; otherwise
 * reporter is null and the catch in report drops the event.
 */
package com.sollanor.fuport.performance;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

public abstract class PerformanceMonitor {
    public static volatile boolean sInited;

    public static PerformanceHost reporter;

    public static void init(@NonNull PerformanceHost host) {
        if (!sInited) {
            PerformanceMonitor.reporter = host;
            ContextHolder.setContext(reporter.getContext());
            sInited = true;
        }
    }

    @WorkerThread
    protected final void report(String eventName) {
        try {
            HashMap<String, Object> data = this.collectData();
            // A null or empty map from collectData means nothing is sent.
            if (data != null && !data.isEmpty()) {
                reporter.report(eventName, data);
            }
        } catch (Throwable t) {
        }
    }

    @WorkerThread
    protected abstract HashMap<String, Object> collectData() throws Exception;

    @Retention(RetentionPolicy.SOURCE)
    @interface MonitorType {

    }

    public static final class ReportTask implements Runnable {
        final PerformanceMonitor monitor;
        final String eventName;

        public ReportTask(PerformanceMonitor monitor, String eventName) {
            this.monitor = monitor;
            this.eventName = eventName;
        }

        @Override
        public final void run() {
            monitor.report(this.eventName);
        }
    }
}
