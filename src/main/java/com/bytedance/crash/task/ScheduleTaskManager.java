/*
 * Collects the polling tasks for this process and starts them on the given handler. The device-ID
 * task is added only in the main process and the pending-params task in every process, so the list
 * holds one or two tasks. After the first post, each task re-posts itself until it succeeds.
 */
package com.bytedance.crash.task;

import android.content.Context;
import android.os.Handler;

import com.bytedance.crash.util.LogUtils;
import com.bytedance.crash.util.ProcessUtils2;

import java.util.ArrayList;
import java.util.List;

public final class ScheduleTaskManager {
    private List<ScheduledTask> tasks = new ArrayList<>(3);

    private ScheduleTaskManager(Handler handler, Context context) {
        if (ProcessUtils2.isMainProcess(context)) {
            tasks.add(new DeviceIdTask(handler));
        }

        tasks.add(new PendingCrashTask(handler, context));
    }

    public static ScheduleTaskManager create(Handler handler, Context context) {
        return new ScheduleTaskManager(handler, context);
    }

    public final void execute() {
        LogUtils.log("[ScheduleTaskManager] execute, task size=" + tasks.size());
        for (ScheduledTask task : tasks) {
            // A throw while posting one task is swallowed, so the remaining tasks still get
            // posted. Calling execute again posts every task again.
            try {
                if (task.initialDelay > 0) {
                    task.mHandler.postDelayed(task, task.initialDelay);
                } else {
                    task.mHandler.post(task);
                }
            } catch (Throwable t) {
                // Don't throw.
            }
        }
    }
}
