/*
 * Thread-safe pool guarded by the lock on its deque. obtain pops the most recently cached object
 * or asks the subclass's newInstance for a new one. cache pushes an object back while fewer than
 * capacity are held.
 */
package com.lemon.faceu.sdk.utils;

import java.util.ArrayDeque;

/**
 * Keeps up to capacity released objects for reuse; obtain makes a new one when none is kept.
 */
public abstract class ObjectPool<T> {
    private final int capacity;
    private final ArrayDeque<T> cached = new ArrayDeque<>();

    public ObjectPool(int capacity) {
        this.capacity = capacity;
    }

    public abstract Object newInstance();

    @SuppressWarnings("unchecked")
    public T obtain() {
        synchronized (cached) {
            T item = cached.poll();
            if (item != null) {
                return item;
            }
        }
        // newInstance runs outside the lock, so slow construction does not block other threads.
        return (T) newInstance();
    }

    /** Takes item back; dropped when the pool is full. */
    public void cache(T item) {
        synchronized (cached) {
            if (item != null && cached.size() < capacity) {
                cached.push(item);
            }
        }
    }
}
