/*
 * Base class for the network dispatcher: subclasses receive abvers strings, and the base lazily
 * builds one thread pool for OkHttp calls.
 */
package com.lm.components.networks;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.internal.Util;

/**
 * thread pool dispatcher for network.
 **/
public abstract class AbstractNetworkDispatcher {
    private ThreadPoolExecutor executor = null;

    public AbstractNetworkDispatcher() {
    }

    public abstract void setAbvers(String abvers);

    @NonNull
    public ExecutorService getExecutorService() {
        // Built on first use and then reused. It has no core threads and hands tasks directly to
        // threads through a SynchronousQueue. It allows up to 20 threads, each ending after 60
        // idle seconds; a task arriving while all 20 are busy is rejected by the default policy.
        if (executor == null) {
            executor = new ThreadPoolExecutor(
                    0,
                    20,
                    60,
                    TimeUnit.SECONDS,
                    new SynchronousQueue(),
                    Util.threadFactory("Faceu OkHttp Dispatcher", false)
            );
        }
        return executor;
    }
}
