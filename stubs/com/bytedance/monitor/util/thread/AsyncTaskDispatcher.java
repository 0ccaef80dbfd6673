// Stand-in for the monitor SDK's task dispatcher: one executor for background tasks.
package com.bytedance.monitor.util.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AsyncTaskDispatcher {
    public static final class ThreadErrorReporter {
        public static final ExecutorService executor = Executors.newSingleThreadExecutor();

        private ThreadErrorReporter() {
        }
    }

    private AsyncTaskDispatcher() {
    }
}
