// Stand-in for Fabric's PriorityThreadPoolExecutor (io.fabric.sdk.android:fabric, not served).
package io.fabric.sdk.android.services.concurrency;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PriorityThreadPoolExecutor extends ThreadPoolExecutor {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    public static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    public static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    public <T extends Runnable> PriorityThreadPoolExecutor(int corePoolSize, int maximumPoolSize, TimeUnit unit,
            DependencyPriorityBlockingQueue<T> queue, ThreadFactory threadFactory) {
        // Keep-alive is fixed at one unit here. Nothing overrides execute or afterExecute, so
        // unlike Fabric's executor, tasks are not wrapped as priority tasks, and finishing one
        // does not release the queue's blocked tasks.
        super(corePoolSize, maximumPoolSize, 1, unit, (DependencyPriorityBlockingQueue) queue, threadFactory);
        prestartAllCoreThreads();
    }

    /** Background threads named "Fabric #n". */
    public static final class PriorityThreadFactory implements ThreadFactory {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(final Runnable runnable) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    runnable.run();
                }
            }, "Fabric #" + mCount.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    }
}
