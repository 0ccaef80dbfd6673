// Stand-in for the APM SDK's monitor thread: a HandlerThread and its handler.
package com.bytedance.apm.thread;

import android.os.Handler;
import android.os.HandlerThread;

public final class MonitorThread {
    public static final MonitorThread INSTANCE = new MonitorThread();
    public final Handler handler;

    private MonitorThread() {
        HandlerThread thread = new HandlerThread("apm-monitor");
        thread.start();
        handler = new Handler(thread.getLooper());
    }
}
