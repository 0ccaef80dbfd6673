/*
 * A single public static timestamp that holds 0 until something writes it.
 */
package com.lm.fucamera.stats;

/**
 * Capture timings: when the last capture was queued, in System.currentTimeMillis() time.
 */
public final class CaptureStats {
    public static long captureStartTime;

    private CaptureStats() {
    }
}
