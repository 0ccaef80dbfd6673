/*
 * ThreadPoolExecutor subclass that holds a PoolListener and makes execute, remove and the
 * execution hooks final, each delegating to the base class. setThreadFactory is overridden to do
 * nothing, so the factory given at construction stays in use. One constructor takes explicit
 * sizes; the other fixes zero core threads, an unbounded maximum and a keep-alive of 60 in the
 * given unit.
 */
package com.lm.components.threadpool.thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ManagedThreadPool extends ThreadPoolExecutor {
    private PoolListener listener;

    /**
     * @see ThreadPoolExecutor#ThreadPoolExecutor(int, int, long, TimeUnit, BlockingQueue, ThreadFactory)
     */
    public ManagedThreadPool(int corePoolSize,
                             int maximumPoolSize,
                             long keepAliveTime,
                             TimeUnit unit,
                             BlockingQueue<Runnable> workQueue,
                             ThreadFactory threadFactory,
                             PoolListener listener) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
        this.listener = listener;
    }

    /**
     * @see ThreadPoolExecutor#ThreadPoolExecutor(int, int, long, TimeUnit, BlockingQueue, ThreadFactory, RejectedExecutionHandler)
     */
    public ManagedThreadPool(TimeUnit unit,
                             BlockingQueue<Runnable> workQueue,
                             ThreadFactory threadFactory,
                             RejectedExecutionHandler handler,
                             PoolListener listener) {
        // With the SynchronousQueue that ThreadPoolManager passes, each task is handed to an idle
        // thread or starts a new one. Idle threads exit after 60 units of the given TimeUnit.
        super(0, Integer.MAX_VALUE, 60L, unit, workQueue, threadFactory, handler);
        this.listener = listener;
    }

    /**
     * Intentionally empty: a factory set after construction is ignored.
     */
    @Override
    public final void setThreadFactory(ThreadFactory threadFactory) {
    }


    @Override
    public final void execute(Runnable command) {
        super.execute(command);
    }

    @Override
    protected final void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
    }

    @Override
    protected final void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
    }

    @Override
    public final boolean remove(Runnable task) {
        return super.remove(task);
    }



    /**
     * Marker interface with no methods; ThreadPoolManager implements it and passes itself to each
     * pool.
     */
    public interface PoolListener {
    }
}
