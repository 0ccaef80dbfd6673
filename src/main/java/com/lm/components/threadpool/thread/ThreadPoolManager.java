/*
 * Routes each submitted Runnable to one of four lazily created executors chosen by TaskType,
 * wrapping it in a NamedTask so the running thread carries the task's name. A delayed submission
 * first waits on a dedicated HandlerThread and is only handed to an executor when its delay
 * expires. The pool getters are synchronized on the singleton and rebuild a pool once it has
 * terminated. Pool sizes derive from a CPU count read once at class initialization.
 */
package com.lm.components.threadpool.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.StrictMode;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FilenameFilter;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 *  - 按任务类型把任务分发到不同的线程池执行
 * <p>
 * 线程池里的线程和执行中的任务都会被命名
 * <p>
 * The type Thread pool manager.
 */
public final class ThreadPoolManager implements ManagedThreadPool.PoolListener {

    private static volatile int cpuCount;
    private static final int CORE_POOL_SIZE = computeCoreCount();
    /**
     * Example: 6 CPUs give a core size of 6 and a maximum of 12; the sizes are never below 4 and 8
     * because the count is floored at 4.
     */
    private static final int MAXIMUM_POOL_SIZE = CORE_POOL_SIZE * 2;
    private static final int extendedPoolSize = MAXIMUM_POOL_SIZE * 2;

    private ManagedThreadPool normalPool;
    private ManagedThreadPool ioPool;
    private ManagedThreadPool backPool;
    private ScheduledThreadPoolExecutor schedulerPool;

    private Handler schedulerHandler;

    private ThreadPoolManager() { }

    public static final class Holder {
        public static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    }


    /**
     * IO, network, database and immediate tasks share this pool; its SynchronousQueue holds
     * nothing, so each task starts at once on an idle or new thread.
     */
    private synchronized ManagedThreadPool getIoPool() {
        if (ioPool == null || ioPool.isTerminated()) {
            ioPool = new ManagedThreadPool(
                    TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(),
                    threadFactory("Fu-pool-io", false, Process.THREAD_PRIORITY_DEFAULT),
                    new ThreadPoolExecutor.AbortPolicy(),
                    this);
        }

        return ioPool;
    }



    private synchronized ManagedThreadPool getNormalPool() {
        if (normalPool == null || normalPool.isTerminated()) {
            // With a bounded queue of 128, threads beyond the core size are only created once the
            // queue is full. After that and at the maximum, execute throws
            // RejectedExecutionException.
            normalPool = new ManagedThreadPool(
                    CORE_POOL_SIZE,
                    MAXIMUM_POOL_SIZE,
                    60L,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(128),
                    threadFactory("Fu-pool-normal", false, 2),
                    this);
            // Lets even core threads exit after 60 idle seconds, so an idle pool holds no threads.
            normalPool.allowCoreThreadTimeOut(true);
        }

        return normalPool;
    }

    private synchronized ManagedThreadPool getBackPool() {
        if (backPool == null || backPool.isTerminated()) {
            // With zero core threads, execute queues the task and starts one worker when none
            // exists; more workers, up to 4, start only once the 128-slot queue is full.
            backPool = new ManagedThreadPool(
                    0,
                    4,
                    30L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(128),
                    threadFactory("Fu-pool-back", true, Process.THREAD_PRIORITY_BACKGROUND),
                    this);
        }

        return backPool;
    }



    /**
     * A single foreground-priority thread; getExecutor returns it as a plain executor, so execute
     * runs its tasks without a delay.
     */
    private synchronized ScheduledThreadPoolExecutor getSchedulerPool() {
        if (schedulerPool == null || schedulerPool.isTerminated()) {
            schedulerPool = new ScheduledThreadPoolExecutor(
                    1,
                    threadFactory("Fu-pool-scheduler", false, Process.THREAD_PRIORITY_FOREGROUND));
        }

        return schedulerPool;
    }

    /**
     * Delays are timed on this thread, not in the executors: it only posts the task to its
     * executor when the delay ends.
     */
    private synchronized Handler getSchedulerHandler() {
        if (schedulerHandler == null) {
            HandlerThread thread = new HandlerThread("Nova-internal-scheduler");
            thread.start();
            thread.setPriority(Thread.MAX_PRIORITY);
            schedulerHandler = new Handler(thread.getLooper());
        } else {
            Thread streamThread = schedulerHandler.getLooper().getThread();
            if (!streamThread.isAlive()) {
                streamThread.start();
                streamThread.setPriority(Thread.MAX_PRIORITY);
            }
        }

        return schedulerHandler;
    }

    private static ThreadFactory threadFactory(String name, boolean daemon, int priority) {
        return new NamedThreadFactory(name, daemon, priority);
    }

    /**
     * Each call may create or rebuild the target pool; a type without a case falls back to the
     * normal pool.
     */
    public final ThreadPoolExecutor getExecutor(@NonNull TaskType taskType) {
        switch (taskType) {
            case LOW:
            case BACKGROUND:
            case COMPUTE:
                return getBackPool();

            case HIGH:
            case NORMAL:
                return getNormalPool();

            case IO:
            case NETWORK:
            case DATABASE:
            case IMMEDIATE:
                return getIoPool();

            case SCHEDULER:
                return getSchedulerPool();

            default:
                return getNormalPool();
        }
    }

    public final void submit(@NonNull final Runnable runnable,
                             @NonNull final String name,
                             @NonNull final TaskType type,
                             long delayMillis) {
        // A zero or negative delay executes now. With a positive delay, the executor is only
        // looked up when the delay fires, so a pool that terminated in the meantime is rebuilt.
        if (delayMillis > 0) {
            getSchedulerHandler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    try {
                        getExecutor(type).execute(new NamedTask(runnable, name));
                    } catch (RejectedExecutionException ex) {
                        ex.printStackTrace();
                    }

                }
            }, delayMillis);
        } else {
            try {
                getExecutor(type).execute(new NamedTask(runnable, name));
            } catch (RejectedExecutionException ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Matches the original runnable by reference. The queues hold NamedTask wrappers, so marking
     * them cancelled is what stops them. Running tasks, tasks still waiting on the scheduler
     * handler and tasks in the scheduler pool are not touched.
     */
    public final synchronized void remove(@NonNull Runnable runnable) {
        if (ioPool != null) {
            markCancelled(ioPool.getQueue(), runnable);
            ioPool.remove(runnable);
        }
        if (normalPool != null) {
            markCancelled(normalPool.getQueue(), runnable);
            normalPool.remove(runnable);
        }
        if (backPool != null) {
            markCancelled(backPool.getQueue(), runnable);
            backPool.remove(runnable);
        }
    }

    /**
     * 把队列中包装了该任务的NamedTask标记为取消，取消后不会再执行
     */
    private static void markCancelled(BlockingQueue<Runnable> queue, Runnable task) {
        // A SynchronousQueue always reports size 0, so nothing is marked for the io pool.
        if (queue != null && queue.size() > 0) {
            for (Runnable item : queue) {
                if (item instanceof NamedTask) {
                    NamedTask temp = (NamedTask) item;
                    if (temp.task == task) {
                        temp.isCancel = true;
                    }
                }
            }
        }
    }


    /**
     * Gets core count.
     */
    private static int computeCoreCount() {
        // Counts the cpuN entries under /sys/devices/system/cpu and takes the largest of that
        // count, availableProcessors and 4. For example, 8 entries with 6 available processors
        // gives 8.
        if (cpuCount == 0) {
            // Listing the directory is a disk read, so StrictMode disk reads are allowed briefly
            // and the saved policy is restored in finally.
            StrictMode.ThreadPolicy savedPolicy = StrictMode.allowThreadDiskReads();
            FilenameFilter filter;
            File[] files = null;
            try {
                File sysCpuDir = new File("/sys/devices/system/cpu/");
                final Pattern cpuMaskPattern = Pattern.compile("cpu[0-9]+");
                filter = new FilenameFilter() {
                    @Override
                    public final boolean accept(File dir, String name) {
                        return cpuMaskPattern.matcher(name).matches();
                    }
                };
                files = sysCpuDir.listFiles(filter);
            } catch (Throwable e) {
            } finally {
                StrictMode.setThreadPolicy(savedPolicy);
            }

            // A failed or unreadable listing leaves files null, which counts as 0.
            int fileSize = files != null ? files.length : 0;
            cpuCount = Math.max(4, Math.max(Math.max(1, Runtime.getRuntime().availableProcessors()), fileSize));
        }

        return cpuCount;
    }
}
