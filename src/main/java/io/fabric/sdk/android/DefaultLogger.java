/*
 * Logger backed by android.util.Log whose threshold is fixed by which constructor was used;
 * messages pass through only when level 4 clears that threshold.
 */
package io.fabric.sdk.android;

import android.util.Log;

/**
 * Logger whose threshold is 3 for the no-arg constructor and 4 for the byte one.
 */
public final class DefaultLogger implements Logger {
    private int logLevel;

    public DefaultLogger() {
        this.logLevel = 3;
    }

    /**
     * The byte value is never read; any value selects threshold 4.
     */
    public DefaultLogger(byte b) {
        this.logLevel = 4;
    }

    @Override
    public final boolean isLoggable(int level) {
        // A level is enabled when it is at or above the threshold, e.g. threshold 4 enables 4 and
        // 6 but not 3.
        return this.logLevel <= level;
    }

    @Override
    public final void log(int priority, String tag, String message) {
        // Prints at level 4 regardless of the requested priority, and only when level 4 is
        // enabled.
        if (isLoggable(4)) {
            Log.println(4, tag, message);
        }
    }
}
