// Stand-in for the APM SDK's trace span: a named trace node with its start time.
package com.bytedance.apm.trace.api;

import android.os.SystemClock;

public class TraceSpan extends TraceNode {
    public final String name;
    private long startMs;

    public TraceSpan(String name) {
        this.name = name;
    }

    public void startSpan() {
        startMs = SystemClock.uptimeMillis();
    }

    public long getStartMs() {
        return startMs;
    }
}
