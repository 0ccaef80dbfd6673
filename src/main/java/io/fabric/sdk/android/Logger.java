/*
 * Fabric.init checks isLoggable before building its kit summary, so level filtering belongs in
 * implementations.
 */
package io.fabric.sdk.android;

/**
 * Logging abstraction with a level threshold check.
 */
public interface Logger {
    boolean isLoggable(int level);

    void log(int priority, String tag, String message);
}
