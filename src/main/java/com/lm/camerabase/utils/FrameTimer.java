/*
 * Measures milliseconds since a caller-set startTime on the elapsed-realtime clock, which also
 * counts deep sleep, and keeps a running total.
 */
package com.lm.camerabase.utils;

import android.os.SystemClock;

public final class FrameTimer {
    String tag;
    public long startTime;
    long totalElapsed;
    long sampleCount;
    public FrameTimer(final String tag) {
        this.tag = tag;
    }

    public final long recordElapsed() {
        final long elapsedRealtime = SystemClock.elapsedRealtime();
        final long n = elapsedRealtime - startTime;
        totalElapsed += n;
        ++sampleCount;
        // The 60th call clears the total and the count, so between resets they cover at most 59
        // samples.
        if (sampleCount >= 60L) {
            totalElapsed = 0L;
            sampleCount = 0L;
        }
        return n;
    }
}
