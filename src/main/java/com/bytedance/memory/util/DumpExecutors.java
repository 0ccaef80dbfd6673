/*
 * Supplies the executors that memory dump work runs on: a single-thread scheduler for dump checks,
 * and an I/O executor that hands tasks to the shared monitor dispatcher.
 */
package com.bytedance.memory.util;

import com.bytedance.monitor.util.thread.AsyncTaskDispatcher;
import com.bytedance.monitor.util.thread.AsyncTaskType;
import com.bytedance.monitor.util.thread.ThreadTask;
import com.bytedance.monitor.util.thread.ThreadUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class DumpExecutors {

  @Deprecated
  public static final ScheduledExecutorService checkToDumpExecutor =
          Executors.newScheduledThreadPool(1, new NamedThreadFactory("CheckToDump"));
  /**
   * Wraps each runnable as an IO-typed ThreadTask labelled with watcherName before submitting it.
   */
  public static final TaskExecutor ioExecutor = new TaskExecutor() {
    @Override
    public void execute(Runnable runnable, String watcherName) {
      ThreadTask task = ThreadUtils.createTask(AsyncTaskType.IO, watcherName, runnable);
      AsyncTaskDispatcher.ThreadErrorReporter.executor.submit(task);
    }
  };

  /**
   * Lets callers tag the work they submit with a name.
   */
  public static interface TaskExecutor {
    void execute(Runnable runnable, String watcherName);
  }
}
