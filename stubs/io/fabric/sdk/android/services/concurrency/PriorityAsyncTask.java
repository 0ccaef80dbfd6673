// Stand-in for Fabric's PriorityAsyncTask (io.fabric.sdk.android:fabric, not served).
// a(executor, params) runs onPreExecute on the calling thread, then amE() on the executor once every
// task added with a(task) has finished, then amC() (or amD() when cancelled with amX()) on the main
// thread.
package io.fabric.sdk.android.services.concurrency;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PriorityAsyncTask<Params, Progress, Result> {
    /** Set once the task is cancelled. */
    public final AtomicBoolean ezE = new AtomicBoolean();
    private final List<PriorityAsyncTask<?, ?, ?>> mDependencies = new CopyOnWriteArrayList<>();
    private volatile boolean mFinished;

    public void onPreExecute() {
    }

    /** The background work. */
    public abstract Object amE();

    /** Runs on the main thread after amE() unless the task was cancelled. */
    public void amC() {
    }

    /** Runs on the main thread instead of amC() when the task was cancelled. */
    public void amD() {
    }

    public Priority kY() {
        return Priority.NORMAL;
    }

    /** Cancels the task; true if it was not cancelled before. */
    public final boolean amX() {
        return ezE.compareAndSet(false, true);
    }

    /** Makes this task wait until the given one has finished. */
    public final void a(PriorityAsyncTask<?, ?, ?> dependency) {
        mDependencies.add(dependency);
    }

    final boolean areDependenciesMet() {
        for (PriorityAsyncTask<?, ?, ?> dependency : mDependencies) {
            if (!dependency.mFinished) {
                return false;
            }
        }
        return true;
    }

    @SafeVarargs
    public final PriorityAsyncTask<Params, Progress, Result> a(final ExecutorService executor, Params... params) {
        onPreExecute();
        executor.execute(new Worker(executor));
        return this;
    }

    final class Worker implements Runnable {
        private final ExecutorService mExecutor;

        Worker(ExecutorService executor) {
            mExecutor = executor;
        }

        Priority priority() {
            return kY();
        }

        boolean ready() {
            return areDependenciesMet();
        }

        @Override
        public void run() {
            if (!areDependenciesMet()) {
                mExecutor.execute(this);
                return;
            }
            try {
                amE();
            } finally {
                mFinished = true;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (ezE.get()) {
                            amD();
                        } else {
                            amC();
                        }
                    }
                });
            }
        }
    }
}
