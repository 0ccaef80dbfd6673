// Stand-in for the APM SDK's worker thread: a HandlerThread and its handler.
package com.bytedance.apm.thread.worker;

import android.os.Handler;
import android.os.HandlerThread;

public final class WorkerThread {
    private static final HandlerThread THREAD = start();
    public static final Handler handler = new Handler(THREAD.getLooper());

    private WorkerThread() {
    }

    private static HandlerThread start() {
        HandlerThread thread = new HandlerThread("apm-worker");
        thread.start();
        return thread;
    }
}
