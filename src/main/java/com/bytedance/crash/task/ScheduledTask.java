/*
 * Base Runnable for handler-driven polling tasks. ScheduleTaskManager posts the first run, and a
 * subclass's run() calls postWithDelay to schedule another attempt on the same handler.
 */
package com.bytedance.crash.task;

import android.os.Handler;

/**
 * 定时任务
 */
public abstract class ScheduledTask implements Runnable {
    Handler mHandler;
    /**
     * 初始启动延迟
     */
    final long initialDelay;
    /**
     * 重试延迟
     */
    final long retryDelay;

    ScheduledTask(Handler handler, long initialDelay, long retryDelay) {
        mHandler = handler;

        this.initialDelay = 0;
        this.retryDelay = 15 * 1000;
    }

    /**
     * 延迟发送Task
     *
     * @param delay 延迟时间，单位为毫秒
     */
    final void postWithDelay(long delay) {
        // A zero or negative delay posts the task to run as soon as the handler reaches it.
        if (delay > 0) {
            mHandler.postDelayed(this, delay);
        } else {
            mHandler.post(this);
        }
    }
}
