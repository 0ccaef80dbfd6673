// Stand-in for the ss common utility's MultiAsyncLoader (outside SDK, not served): loads data by key
// on a thread pool, at most once per key at a time; every element waiting for a key gets the result
// through onLoaded on the main thread. While paused, new tasks wait; stop() drops all tasks for good;
// invalidate() drops the waiting elements of running tasks.
package com.ss.android.common.load;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MultiAsyncLoader<K, T, A, E, R> {
    public interface LoaderProxy<K, T, A, E, R> {
        R doInBackground(K key, T param, A arg);

        void onLoaded(K key, T param, A arg, Collection<E> elements, R result);
    }

    private final LoaderProxy<K, T, A, E, R> mProxy;
    private final ExecutorService mExecutor;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<K, LinkedHashSet<E>> mWaiting = new HashMap<>();
    private final List<Runnable> mPaused = new ArrayList<>();
    private boolean mIsPaused;
    private boolean mStopped;

    public MultiAsyncLoader(int coreSize, int maxSize, LoaderProxy<K, T, A, E, R> proxy) {
        mProxy = proxy;
        int core = Math.max(1, coreSize);
        mExecutor = new ThreadPoolExecutor(core, Math.max(core, maxSize), 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    public synchronized void loadData(final K key, final T param, final A arg, E element) {
        if (mStopped) {
            return;
        }
        LinkedHashSet<E> elements = mWaiting.get(key);
        if (elements != null) {
            elements.add(element);
            return;
        }
        elements = new LinkedHashSet<>();
        elements.add(element);
        mWaiting.put(key, elements);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                final R result = mProxy.doInBackground(key, param, arg);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Collection<E> waiting;
                        synchronized (MultiAsyncLoader.this) {
                            waiting = mWaiting.remove(key);
                            if (mStopped || waiting == null) {
                                return;
                            }
                        }
                        mProxy.onLoaded(key, param, arg, waiting, result);
                    }
                });
            }
        };
        if (mIsPaused) {
            mPaused.add(task);
        } else {
            mExecutor.execute(task);
        }
    }

    public synchronized void cancelTask(K key, E element) {
        LinkedHashSet<E> elements = mWaiting.get(key);
        if (elements != null) {
            elements.remove(element);
        }
    }

    public synchronized void pause() {
        mIsPaused = true;
    }

    public synchronized void resume() {
        mIsPaused = false;
        if (!mStopped) {
            for (Runnable task : mPaused) {
                mExecutor.execute(task);
            }
        }
        mPaused.clear();
    }

    public synchronized void invalidate() {
        for (LinkedHashSet<E> elements : mWaiting.values()) {
            elements.clear();
        }
    }

    public synchronized void stop() {
        mStopped = true;
        mPaused.clear();
        mWaiting.clear();
        mExecutor.shutdownNow();
    }
}
