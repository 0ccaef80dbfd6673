package io.fabric.sdk.android;

/**
 * Logging abstraction with a level threshold check.
 */
public interface k {
    boolean hu(int level);

    void d(int priority, String tag, String message);
}
