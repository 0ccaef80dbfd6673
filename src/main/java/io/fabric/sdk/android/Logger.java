package io.fabric.sdk.android;

/**
 * Logging abstraction with a level threshold check.
 */
public interface Logger {
    boolean hu(int level);

    void d(int priority, String tag, String message);
}
