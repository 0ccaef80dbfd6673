/*
 * Logger calls the varargs methods with no args, its messages already formatted, and uses the
 * Throwable method for exceptions.
 */
package com.lm.camerabase.utils;

/**
 * Back end behind Logger and RemoteLog; tags arrive already prefixed.
 */
public interface LogBackend {
    void i(String tag, String msg, Object... args);

    void w(String tag, String msg, Object... args);

    void e(String tag, String msg, Object... args);

    void e(String tag, String msg, Throwable throwable);

    void d(String tag, String msg, Object... args);
}
