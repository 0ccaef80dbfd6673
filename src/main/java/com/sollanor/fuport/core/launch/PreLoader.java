/*
 * Warms up startup objects off the main thread. A task posted to the shared thread pool touches
 * the RxJava IO scheduler and, when both the core singleton and its context exist, the application
 * context. It then logs the elapsed milliseconds. Any exception is swallowed, so the timing log
 * still runs.
 */
package com.sollanor.fuport.core.launch;

import android.content.Context;

import com.sollanor.fuport.common.appstate.FuCore;
import com.lm.components.log.Logger;
import com.lm.components.threadpool.ThreadPools;

import io.reactivex.schedulers.Schedulers;

public final class PreLoader {
    public static void preload(final Context applicationContext) {
        ThreadPools.post(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                try {
                    // Calling Schedulers.io() loads and initializes RxJava's scheduler classes
                    // here, on the pool thread, rather than on the first caller's thread.
                    Schedulers.io();
                    if (FuCore.instance != null && FuCore.mContext != null) {
                        FuCore.mContext.getApplicationContext();
                    }
                } catch (Exception e) {
                }

                long endTime = System.currentTimeMillis();
                Logger.info("optimize", "PreLoadService: " + (endTime - startTime));
            }
        }, "faceu_pre_load");

    }
}
