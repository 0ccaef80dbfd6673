/*
 * Forwards log messages and throwables to static hooks set elsewhere; while a hook is null, the
 * call is dropped. Message tags get a fixed prefix before the name.
 */
package com.lm.camerabase.utils;

public final class RemoteLog {

    public static com.lm.camerabase.utils.LogBackend logger;
    public static com.lm.camerabase.utils.ThrowableLogger throwableLogger;

    public static void info(String name, String msg) {
        if (logger != null) logger.i("FuCamRemoteLog-" + name, msg);
    }

    public static void e(String name, String msg, Throwable e) {
        if (logger != null) logger.e("FuCamRemoteLog-" + name, msg, e);
    }

    public static void w(Throwable e) {
        if (throwableLogger != null) throwableLogger.w(e);
    }

}
