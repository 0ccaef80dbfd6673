/*
 * Creates the dispatcher executor's threads, giving each the same fixed name so the tracker's
 * worker can be picked out in thread dumps.
 */
package com.bytedance.android.ad.adtracker.executor;

import androidx.annotation.NonNull;

import java.util.concurrent.ThreadFactory;

public final class DispatcherThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(@NonNull Runnable r) {
        Thread thread = new Thread(r);
        thread.setName("ByteAdTracker:dispatcher");
        return thread;
    }
}
