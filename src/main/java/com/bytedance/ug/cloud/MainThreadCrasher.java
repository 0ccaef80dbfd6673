/*
 * Turns any reported status into a crash by throwing a RuntimeException on the main thread.
 */
package com.bytedance.ug.cloud;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadCrasher implements ErrorHandler {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    MainThreadCrasher() {
    }

    @Override
    public final void handleError(final CloudStatus status) {
        // The exception is created here, so its stack trace records this call site rather than the
        // looper.
        final RuntimeException error = new RuntimeException();
        // The throw happens later on the main looper, so handleError itself returns normally.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                throw error;
            }
        });
    }
}
