/*
 * Runnable wrapper that, unless cancelled, renames the running thread to "ThreadTask-" plus the
 * given name while the task runs, then restores the old name.
 */
package com.lm.components.threadpool.thread;

public final class NamedTask implements Runnable {
    Runnable task;
    private long createdTime;
    private String threadName;
    volatile boolean isCancel;

    NamedTask(Runnable command, String name) {
        task = command;
        threadName = "ThreadTask-" + name;
        createdTime = System.currentTimeMillis();
        isCancel = false;
    }

    @Override
    public final void run() {
        // isCancel is volatile, so a flag set by ThreadPoolManager.markCancelled from another
        // thread is seen here.
        if (!isCancel) {
            System.currentTimeMillis();

            Thread current = Thread.currentThread();
            String oldName = current.getName();

            current.setName(threadName);

            task.run();

            current.setName(oldName);
        }
    }
}
