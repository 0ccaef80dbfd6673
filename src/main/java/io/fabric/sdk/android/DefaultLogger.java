package io.fabric.sdk.android;

import android.util.Log;

/**
 * Logger whose threshold is 3 for the no-arg constructor and 4 for the byte one.
 */
public final class DefaultLogger implements Logger {
    private int eyd;

    public DefaultLogger() {
        this.eyd = 3;
    }

    public DefaultLogger(byte b) {
        this.eyd = 4;
    }

    @Override
    public final boolean hu(int level) {
        // A level is enabled when it is at or above the threshold, e.g. threshold 4 enables 4 and
        // 6 but not 3.
        return this.eyd <= level;
    }

    @Override
    public final void d(int priority, String tag, String message) {
        // Prints at level 4 regardless of the requested priority, and only when level 4 is
        // enabled.
        if (hu(4)) {
            Log.println(4, tag, message);
        }
    }
}
