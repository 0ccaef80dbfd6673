// Stand-in for the monitor SDK's thread helpers: task creation and android.util.Log logging.
package com.bytedance.monitor.util.thread;

import android.util.Log;

/**
 * Wraps runnables as ThreadTask and logs under tag MonitorThread, with debug output only for a
 * debug config.
 */
public final class ThreadUtils {
    private ThreadUtils() {
    }

    public static ThreadTask createTask(AsyncTaskType type, Runnable runnable) {
        return new ThreadTask(type, null, runnable);
    }

    public static ThreadTask createTask(AsyncTaskType type, String name, Runnable runnable) {
        return new ThreadTask(type, name, runnable);
    }

    public static String describe(ThreadTask task) {
        return "task{type=" + task.getTaskType() + ", name=" + task.getName() + "}";
    }

    public static void logDebug(MonitorConfig config, String msg) {
        if (config != null && config.isDebug()) {
            Log.d("MonitorThread", msg);
        }
    }

    public static void logError(MonitorConfig config, String msg) {
        Log.e("MonitorThread", msg);
    }
}
