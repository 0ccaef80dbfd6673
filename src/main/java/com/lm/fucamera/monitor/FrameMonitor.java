/*
 * A single public static timestamp that holds 0 until something writes it.
 */
package com.lm.fucamera.monitor;

/**
 * When the capture transition last drew a frame, in System.currentTimeMillis() time.
 */
public final class FrameMonitor {
    public static long lastRenderTime;

    private FrameMonitor() {
    }
}
