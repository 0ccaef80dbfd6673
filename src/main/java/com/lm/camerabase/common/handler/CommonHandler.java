/*
 * Creates one HandlerThread and a handler on its looper on the first getInstance; synchronized
 * keeps two first callers from starting two threads.
 */
package com.lm.camerabase.common.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * The camera library's shared handler for delayed camera work, on its own thread.
 */
public final class CommonHandler extends Handler {
    private static CommonHandler instance;

    private CommonHandler(Looper looper) {
        super(looper);
    }

    public static synchronized CommonHandler getInstance() {
        if (instance == null) {
            HandlerThread thread = new HandlerThread("camera_common");
            thread.start();
            // getLooper waits until the started thread has prepared its looper, so the handler is
            // built on a ready looper.
            instance = new CommonHandler(thread.getLooper());
        }
        return instance;
    }
}
