// Stand-in for Fabric's PriorityAsyncTask (io.fabric.sdk.android:fabric, not served).
// executeOnExecutor(executor, params) runs onPreExecute on the calling thread, then doInBackground()
// on the executor once every task added with addDependency(task) has finished, then onPostExecute()
// (or onCancelled() when cancelled with cancel()) on the main thread.
package io.fabric.sdk.android.services.concurrency;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PriorityAsyncTask<Params, Progress, Result> {
    /** Set once the task is cancelled. */
    public final AtomicBoolean cancelled = new AtomicBoolean();
    private final List<PriorityAsyncTask<?, ?, ?>> mDependencies = new CopyOnWriteArrayList<>();
    private volatile boolean mFinished;

    public void onPreExecute() {
    }

    /** The background work. */
    public abstract Object doInBackground();

    /** Runs on the main thread after doInBackground() unless the task was cancelled. */
    public void onPostExecute() {
    }

    /** Runs on the main thread instead of onPostExecute() when the task was cancelled. */
    public void onCancelled() {
    }

    public Priority getPriority() {
        return Priority.NORMAL;
    }

    /** Cancels the task; true if it was not cancelled before. */
    public final boolean cancel() {
        // Only sets the flag and never stops doInBackground(); Fabric's
        // cancel(mayInterruptIfRunning) can also interrupt the running thread.
        return cancelled.compareAndSet(false, true);
    }

    /** Makes this task wait until the given one has finished. */
    public final void addDependency(PriorityAsyncTask<?, ?, ?> dependency) {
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
    public final PriorityAsyncTask<Params, Progress, Result> executeOnExecutor(final ExecutorService executor,
            Params... params) {
        onPreExecute();
        // Params are dropped and the result discarded; Fabric's AsyncTask hands params to
        // doInBackground and the result to onPostExecute.
        executor.execute(new Worker(executor));
        return this;
    }

    final class Worker implements Runnable {
        private final ExecutorService mExecutor;

        Worker(ExecutorService executor) {
            mExecutor = executor;
        }

        Priority priority() {
            return getPriority();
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
                doInBackground();
            } finally {
                mFinished = true;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelled.get()) {
                            onCancelled();
                        } else {
                            onPostExecute();
                        }
                    }
                });
            }
        }
    }
}
