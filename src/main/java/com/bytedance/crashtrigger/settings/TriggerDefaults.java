/*
 * Holds the default shake interval, shake threshold, debug flag, and ANR sleep duration.
 */
package com.bytedance.crashtrigger.settings;

/**
 * Trigger Default Params
 */
public final class TriggerDefaults {
    public static final int DEFAULT_SHAKE_INTERVAL = 30;
    public static final boolean DEFAULT_DEBUG = false;
    public static int defaultShakeThreshold = 60;
    /**
     * Milliseconds, as passed to SystemClock.sleep: 50 * 1000 = 50,000.
     */
    public static int defaultSleepDuration = 50 * 1000;
}
