/*
 * Executes each Runnable by wrapping it in an anonymous subclass of b, named "FrescoExecutor" with
 * normal priority, and passing that wrapper to the static queue's a().
 */
package com.ss.android.image.fresco;

import androidx.annotation.NonNull;

import com.bytedance.frameworks.baselib.network.dispatcher.IRequest;
import com.bytedance.frameworks.baselib.network.dispatcher.b;
import com.bytedance.frameworks.baselib.network.dispatcher.f;

import java.util.concurrent.Executor;

public class FrescoExecutor implements Executor {
    private static f sRequestQueue = f.ga();

    /**
     * Replaces the queue for all later execute calls; passing null makes the next execute fall
     * back to f.ga().
     */
    public static void setRequestQueue(f requestQueue) {
        FrescoExecutor.sRequestQueue = requestQueue;
    }

    @Override
    public void execute(@NonNull final Runnable runnable) {
        b request = new b("FrescoExecutor", IRequest.Priority.NORMAL) {
            @Override
            public void run() {
                // The wrapped runnable starts only after super.run() returns.
                super.run();
                runnable.run();
            }
        };
        if (null == sRequestQueue) {
            sRequestQueue = f.ga();
        }
        sRequestQueue.a(request);
    }
}
