/*
 * One static timestamp is shared by every caller, so a tap on one button within the interval after
 * an accepted tap on another still counts as fast. The other two methods go through the
 * synchronized isFastClick.
 */
package com.lm.components.utils;

import android.os.SystemClock;

/**
 * Drops repeated taps: a click within the interval after the last accepted one counts as fast.
 */
public final class ClickGuard {
    private static final long DEFAULT_INTERVAL_MS = 500L;
    /**
     * Zero until the first accepted click.
     */
    private static long lastClickTime;

    private ClickGuard() {
    }

    /** Whether this click follows the last accepted one too closely; otherwise it is accepted. */
    public static synchronized boolean isFastClick(long intervalMs) {
        // elapsedRealtime keeps counting during sleep and is unaffected by wall-clock changes.
        long now = SystemClock.elapsedRealtime();
        // The zero check lets the first click pass. With 500 ms, taps at 1000, 1300 and 1600 ms
        // give accepted, fast, accepted, because fast taps do not move the mark.
        if (lastClickTime != 0 && now - lastClickTime < intervalMs) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean isFastClick() {
        return isFastClick(DEFAULT_INTERVAL_MS);
    }

    public static boolean isAllowed(long intervalMs) {
        return !isFastClick(intervalMs);
    }
}
