/*
 * Lazily creates one process-wide EventReporter on first use and returns that same instance
 * afterwards.
 */
package com.bytedance.ug.cloud;

class ReporterHolder {
    private volatile static EventReporter reporter;

    static EventReporter getReporter() {
        // This is double-checked locking. The volatile field lets readers skip the lock once it is
        // set, and the inner check stops two racing threads from both creating a reporter.
        if (reporter == null) {
            synchronized (ReporterHolder.class) {
                if (reporter == null) {
                    reporter = createReporter();
                }
            }
        }
        return reporter;
    }

    private static EventReporter createReporter() {
        // If the AppLog classes cannot be loaded at runtime, construction throws, and the catch
        // falls back to a reporter that drops events.
        try {
            return new AppLogReporter();
        } catch (Throwable ignored) {
            try {
                // Class.forName("") always throws, so this falls back to DiscardReporter
                Class.forName("");
                return new NoOpReporter();
            } catch (Throwable e) {
                e.printStackTrace();
                return new DiscardReporter();
            }
        }
    }
}
