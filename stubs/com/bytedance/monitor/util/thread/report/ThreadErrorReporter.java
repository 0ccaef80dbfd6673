// Stand-in for the monitor SDK's thread error reporter: logs the error with android.util.Log.
package com.bytedance.monitor.util.thread.report;

import android.util.Log;

public final class ThreadErrorReporter {
    public static final ThreadErrorReporter sInstance = new ThreadErrorReporter();

    private ThreadErrorReporter() {
    }

    public void report(Throwable t, String tag) {
        Log.e("ThreadErrorReporter", tag, t);
    }
}
