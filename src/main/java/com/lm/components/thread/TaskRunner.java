/*
 * Holds runnables in a list that also serves as its lock. rerun copies the list and clears it
 * inside the lock, then runs the copy outside it.
 */
package com.lm.components.thread;

import java.util.ArrayList;
import java.util.List;

/**
 * Queue of work held back until its owner is ready (resumed, or on its render thread): add
 * runnables from any thread, then {@link #rerun()} runs and clears them in the order added.
 */
public final class TaskRunner {

    private final List<Runnable> runnables = new ArrayList<>();

    public void addRunnable(Runnable runnable) {
        synchronized (runnables) {
            runnables.add(runnable);
        }
    }

    public void rerun() {
        List<Runnable> toRun;
        synchronized (runnables) {
            if (runnables.isEmpty()) {
                return;
            }
            // Running outside the lock lets a runnable add new work without deadlock; that work
            // waits for the next rerun. If one runnable throws, the ones after it in the copy do
            // not run and are not queued again.
            toRun = new ArrayList<>(runnables);
            runnables.clear();
        }
        for (Runnable runnable : toRun) {
            runnable.run();
        }
    }
}
