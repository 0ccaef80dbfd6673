/*
 * Callback that RemoteLog.w hands each throwable to, once one is set.
 */
package com.lm.camerabase.utils;

public interface ThrowableLogger {
    void w(final Throwable throwable);
}
