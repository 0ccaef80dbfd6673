/*
 * ThreadFactory that names each thread with a base name plus an increasing sequence number,
 * starting at 1, and sets its daemon flag. It also applies an Android process priority from inside
 * the new thread before running the pool's runnable.
 */
package com.lm.components.threadpool.thread;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 给线程加个名字
 */
public final class NamedThreadFactory implements ThreadFactory {
    private boolean daemon;
    private String threadName;
    private AtomicInteger threadSeq = new AtomicInteger();
    int priority;

    NamedThreadFactory(String threadName, boolean daemon, int priority) {
        this.threadName = threadName;
        this.daemon = daemon;
        this.priority = priority;
    }

    @Override
    public final Thread newThread(final Runnable runnable) {
        Thread t = new Thread(new Runnable() {
            @Override
            public final void run() {
                int priority = NamedThreadFactory.this.priority;
                try {
                    // Process.setThreadPriority acts on the calling thread, so it must run inside
                    // the new thread rather than in newThread. A failure is printed, and the
                    // runnable still runs.
                    Process.setThreadPriority(priority);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                runnable.run();
            }
        });

        t.setName(threadName + "-" + threadSeq.incrementAndGet());
        t.setDaemon(daemon);
        return t;
    }
}
