/*
 * Contract for running ThreadTasks now, after a delay or repeatedly, and for cancelling them.
 */
package com.bytedance.monitor.util.thread.handler;

import com.bytedance.monitor.util.thread.ThreadTask;

public interface Scheduler {

    void post(ThreadTask task);

    void postDelayed(ThreadTask task, long delayMillis);

    void postAtFixedRate(ThreadTask task, long delayMillis, long periodMillis);

    void remove(ThreadTask task);
}
