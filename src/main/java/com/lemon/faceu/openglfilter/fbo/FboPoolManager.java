/*
 * Shares FboPool instances per calling thread and per size, each with a reference count. acquire
 * creates or reuses a pool and counts up, release3 counts down and releases the pool at zero, and
 * releaseAll drops every pool of the current thread regardless of counts. Lookups use the current
 * thread id, so releases must come from the acquiring thread.
 */
package com.lemon.faceu.openglfilter.fbo;

import android.util.LongSparseArray;
import android.util.Pair;
import android.util.SparseArray;

import com.lemon.faceu.sdk.utils.Logger;

import java.util.concurrent.atomic.AtomicInteger;

public final class FboPoolManager {

    private static FboPoolManager instance;

    /**
     * Thread id to a map from size key to (pool, count).
     */
    private LongSparseArray<SparseArray<Pair<FboPool, AtomicInteger>>> poolsByThread = new LongSparseArray();

    public static synchronized FboPoolManager getInstance() {
        if (instance == null) {
            instance = new FboPoolManager();
        }
        return instance;
    }

    private FboPoolManager() {
    }

    public synchronized FboPool acquire(int width, int height) {
        // A zero dimension yields null instead of a pool.
        if (width == 0 || height == 0) {
            return null;
        }

        FboPool fboPool = null;
        // Packs width into the high bits: 1280x720 gives 1280*65536 + 720 = 83886800; keys stay
        // distinct only while both dimensions are below 65536.
        int sizeKey = (width << 16 | height);
        long threadId = Thread.currentThread().getId();

        SparseArray<Pair<FboPool, AtomicInteger>> poolList = poolsByThread.get(threadId);
        if (poolList == null) {
            poolList = new SparseArray<Pair<FboPool, AtomicInteger>>();
            poolsByThread.put(threadId, poolList);
        }

        Pair<FboPool, AtomicInteger> pair = poolList.get(sizeKey);
        if (pair == null) {
            pair = new Pair<FboPool, AtomicInteger>(new FboPool(width, height), new AtomicInteger(0));
            poolList.put(sizeKey, pair);
        }
        // New pairs start at 0, so the first acquire leaves the count at 1.
        pair.second.incrementAndGet();
        fboPool = pair.first;

        return fboPool;
    }

    public synchronized void release3(FboPool fboPool) {
        if (fboPool == null) {
            return;
        }

        int sizeKey = (fboPool.mWidth << 16 | fboPool.mHeight);
        long threadId = Thread.currentThread().getId();

        SparseArray<Pair<FboPool, AtomicInteger>> poolList = poolsByThread.get(threadId);
        Pair<FboPool, AtomicInteger> pair = null;

        if (poolList != null) {
            pair = poolList.get(sizeKey);
        }

        // Acts only on the exact instance stored for this thread and size; any other pool is
        // ignored.
        if (pair != null && fboPool == pair.first) {
            int count = pair.second.decrementAndGet();
            if (count <= 0) {
                fboPool.release();
                // The per-thread map stays even when it becomes empty.
                poolList.remove(sizeKey);
                Logger.i("SharedFboPoolMgr", "releaseFboPool: " + fboPool);
            }
        }
    }

    public synchronized void releaseAll() {
        long threadId = Thread.currentThread().getId();
        SparseArray pool = poolsByThread.get(threadId);
        Logger.i("SharedFboPoolMgr", "releaseAll threadId: " + threadId + ", pool: " + pool);
        if (pool != null) {
            for (int i = 0, size = pool.size(); i < size; i++) {
                int k = pool.keyAt(i);
                Pair<FboPool, AtomicInteger> pair = (Pair<FboPool, AtomicInteger>) pool.get(k);
                if (pair != null && pair.first != null) {
                    pair.first.release();
                }
            }
            // Cleared after the loop: removing while indexing would shift the entries.
            pool.clear();

            // Removing the thread's entry lets a later acquire on this thread start fresh.
            poolsByThread.remove(threadId);
        }
    }

}
