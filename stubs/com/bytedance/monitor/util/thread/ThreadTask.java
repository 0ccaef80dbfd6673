// Stand-in for the monitor SDK's thread task: a named Runnable of one task type.
package com.bytedance.monitor.util.thread;

public final class ThreadTask implements Runnable {
    private final AsyncTaskType type;
    private final String name;
    private final Runnable runnable;

    ThreadTask(AsyncTaskType type, String name, Runnable runnable) {
        this.type = type;
        this.name = name;
        this.runnable = runnable;
    }

    public AsyncTaskType getTaskType() {
        return type;
    }

    String getName() {
        return name;
    }

    @Override
    public void run() {
        runnable.run();
    }
}
