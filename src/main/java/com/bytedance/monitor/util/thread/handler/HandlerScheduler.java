/*
 * Runs ThreadTasks on its own looper thread, created as a HandlerThread with Android thread
 * priority 10. Until onLooperPrepared builds the handler, post and postDelayed hold tasks in a
 * locked list, which is then posted in one pass. Fixed-rate tasks are wrappers that repost
 * themselves after each run. A wrapper stops when remove flags its task's hash or a newer
 * postAtFixedRate call bumps that hash's generation. Looper.loop is re-entered after any
 * throwable, which is reported first.
 */
package com.bytedance.monitor.util.thread.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Printer;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.bytedance.monitor.util.thread.MonitorConfig;
import com.bytedance.monitor.util.thread.ThreadTask;
import com.bytedance.monitor.util.thread.ThreadUtils;
import com.bytedance.monitor.util.thread.report.ThreadErrorReporter;

import java.util.LinkedList;
import java.util.List;

public final class HandlerScheduler extends HandlerThread implements Scheduler {
    /**
     * Volatile so other threads see it once onLooperPrepared sets it; while null, post and
     * postDelayed hold tasks in waitingTasks.
     */
    volatile Handler handler;
    public final String TAG = getClass().getSimpleName();
    /**
     * Keyed by task hashCode: remove sets true, postAtFixedRate resets to false, and only
     * fixed-rate wrappers read it.
     */
    SparseBooleanArray canceledTasks = new SparseBooleanArray();
    /**
     * Per hashCode count of postAtFixedRate calls, starting from 0 when absent; a wrapper keeps
     * running only while its captured count is the latest.
     */
    private final SparseIntArray fixedRateGenerations = new SparseIntArray();
    private final List<DelayedTask> waitingTasks = new LinkedList<>();
    private MonitorConfig monitorConfig;
    private Looper looper;
    private String mThreadName;

    static final class DelayedTask {
        ThreadTask task;
        long delayMillis;

        public DelayedTask(ThreadTask task, long delayMillis) {
            this.task = task;
            this.delayMillis = delayMillis;
        }
    }

    public HandlerScheduler(String threadName) {
        super(threadName, 10);
        mThreadName = threadName;
    }

    @Override
    protected final void onLooperPrepared() {
        super.onLooperPrepared();
        looper = Looper.myLooper();
        handler = new Handler(looper);
        // The handler is assigned first so that postWaitingTasks, which returns when handler is
        // null, can post the held tasks.
        postWaitingTasks();
        // Keep the looper running even when a task throws
        while (true) {
            try {
                // loop returns only when the looper quits; a throwable escaping a task lands in
                // the catch and the loop starts again.
                Looper.loop();
                return;
            } catch (Throwable e) {
                if (monitorConfig != null) {
                    Thread.currentThread().getName();
                    e.getMessage();
                }
                ThreadErrorReporter.sInstance.report(e, "task-run-error");
            }
        }
    }

    private void postWaitingTasks() {
        if (handler == null) {
            return;
        }
        // Same lock as enqueueWaitingTask, which rechecks handler inside it, so every held task is
        // either in this list before the pass or posted directly.
        synchronized (waitingTasks) {
            for (DelayedTask delayedTask : waitingTasks) {
                handler.postDelayed(delayedTask.task, delayedTask.delayMillis);
            }
        }
    }

    @Override
    public void post(ThreadTask task) {
        if (task == null) {
            return;
        }
        if (handler == null) {
            logError("post failed!, mRealHandler is null " + ThreadUtils.describe(task));
            enqueueWaitingTask(task, 0);
            return;
        }
        // On the looper thread itself the task runs synchronously, ahead of anything already
        // queued.
        boolean inTargetThread = (looper == Looper.myLooper());
        if (inTargetThread) {
            logDebug("inTargetThread, execute now");
            if (task != null) task.run();
            return;
        }
        if (isLogEnabled()) {
            logDebug("post " + ThreadUtils.describe(task));
        }
        handler.post(task);
    }

    final boolean isLogEnabled() {
        return monitorConfig != null && monitorConfig.isDebug();
    }

    @Override
    public void remove(ThreadTask task) {
        if (task == null) {
            return;
        }
        // Before the looper is prepared this returns without flagging, so tasks held in
        // waitingTasks are still posted later.
        if (handler == null) {
            logError("removeCallbacks failed!, mRealHandler is null " + ThreadUtils.describe(task));
            return;
        }
        if (isLogEnabled()) {
            logDebug("removeTask " + ThreadUtils.describe(task));
        }
        handler.removeCallbacks(task);
        // This flag is what stops a fixed-rate wrapper queued by postAtFixedRate for this task.
        canceledTasks.put(task.hashCode(), true);
    }

    @Override
    public void postDelayed(ThreadTask task, long delayMillis) {
        if (task == null) {
            return;
        }

        if (handler == null) {
            logError("postDelayed failed!, mRealHandler is null " + ThreadUtils.describe(task));
            enqueueWaitingTask(task, delayMillis);
            return;
        }
        if (isLogEnabled()) {
            logDebug("postDelayed " + ThreadUtils.describe(task));
        }
        handler.postDelayed(task, delayMillis);
    }

    // Held until the looper is prepared, then posted by postWaitingTasks
    private void enqueueWaitingTask(ThreadTask task, long delayMillis) {
        synchronized (waitingTasks) {
            // Checked under the lock because onLooperPrepared may have set the handler after the
            // caller saw null.
            if (handler != null) {
                handler.postDelayed(task, delayMillis);
                return;
            }
            waitingTasks.add(new DelayedTask(task, delayMillis));
            logDebug("enqueueWaitLooperPrepared " + waitingTasks.size());
        }
    }

    public final void setMonitorConfig(MonitorConfig monitorConfig) {
        this.monitorConfig = monitorConfig;
        // Has effect only once the looper exists; a config set earlier installs no printer.
        if (this.monitorConfig != null && this.monitorConfig.isDebug() && looper != null) {
            looper.setMessageLogging(new Printer() {
                @Override
                public final void println(String x) {
                }
            });
        }
    }

    final void logDebug(String msgFormat) {
        ThreadUtils.logDebug(monitorConfig, msgFormat);
    }

    private void logError(String msgFormat) {
        ThreadUtils.logError(monitorConfig, msgFormat);
    }

    @Override
    public void postAtFixedRate(final ThreadTask task, final long delayMillis, final long periodMillis) {
        if (task == null) {
            return;
        }
        // Cancels queued copies and flags the hash, then clears the flag so the new wrapper may
        // run.
        remove(task);
        canceledTasks.put(task.hashCode(), false);
        // Example: a second call for the same task makes the generation 2, so the wrapper holding
        // 1 sees a mismatch and stops.
        final int generation = fixedRateGenerations.get(task.hashCode()) + 1;
        fixedRateGenerations.put(task.hashCode(), generation);
        postDelayed(ThreadUtils.createTask(task.getTaskType(), new Runnable() {
            @Override
            public final void run() {
                // Stops if the task was removed or a newer postAtFixedRate replaced this wrapper.
                boolean canceled = canceledTasks.get(task.hashCode())
                        || fixedRateGenerations.get(task.hashCode()) != generation;
                if (isLogEnabled()) {
                    logDebug("scheduleWithFixedDelay run, canceled? " + canceled + ", " + ThreadUtils.describe(task));
                }
                if (!canceled) {
                    task.run();
                    logDebug("scheduleWithFixedDelay run");
                    if (handler != null) {
                        // Reposts after the task finishes, so each period is counted from the end
                        // of the previous run.
                        handler.postDelayed(this, periodMillis);
                    }
                }
            }
        }), delayMillis);
    }
}
