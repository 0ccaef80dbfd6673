/*
 * Keeps at most one instance per pool, made lazily and only on the thread that constructed the
 * pool.
 */
package com.lm.camerabase.pool;

/**
 * Holds an object that belongs to the thread that made the pool (e.g. GL objects of that thread's
 * context): obtain creates it on first use and hands it out again on that thread, and null on any
 * other; release destroys it.
 */
public abstract class ObjectPool<T extends Lifecycle> {
    public final String name;
    private final Thread owner = Thread.currentThread();
    private Lifecycle instance;

    public ObjectPool(String name) {
        this.name = name;
    }

    public abstract Lifecycle createInstance();

    public final Object obtain() {
        // Any other thread gets null before the instance is read or created, so createInstance
        // only ever runs on the owner thread.
        if (Thread.currentThread() != owner) {
            return null;
        }
        if (instance == null) {
            instance = createInstance();
        }
        return instance;
    }

    public final void release() {
        // After release, the next obtain on the owner thread calls createInstance again.
        if (instance != null) {
            instance.destroy();
            instance = null;
        }
    }
}
