/*
 * Gives subclasses a small keyed cache and change listeners for each notify type. Values pass
 * through copyValue on the way into the five-entry LRU cache and again on the way out, so callers
 * and the cache never share an instance. Listeners sit in three lists indexed by notify type.
 * Adding, removing and snapshotting the lists are synchronized, and callbacks run after the lock
 * is released.
 */
package com.sollanor.fuport.common.storage;

import android.util.LruCache;

import java.util.LinkedList;

public abstract class BaseStorage<T> {

    /**
     * notifyType must be 0, 1 or 2; any other index throws ArrayIndexOutOfBoundsException.
     */
    LinkedList<Listener>[] listeners = new LinkedList[3];
    LruCache<Long, T> cache;

    public BaseStorage() {
        int i = 0;
        while (i < 3) {
            this.listeners[i] = new LinkedList<>();
            i++;
        }
        this.cache = new LruCache<>(5);
    }

    /**
     * Returns a copy of the value, so cached instances are never handed out directly.
     */
    protected abstract T copyValue(T t);

    protected final void cacheValue(long voiceId, T info) {
        this.cache.put(Long.valueOf(voiceId), copyValue(info));
    }

    protected final T getCached(long voiceId) {
        T info = this.cache.get(Long.valueOf(voiceId));
        if (info == null) {
            return null;
        }
        return copyValue(info);
    }

    protected final void removeCached(long voiceId) {
        this.cache.remove(Long.valueOf(voiceId));
    }

    protected final void addListener(int notifyType, Listener listener) {
        synchronized (this) {
            this.listeners[notifyType].add(listener);
        }
    }

    protected final void removeListener(int notifyType, Listener listener) {
        synchronized (this) {
            this.listeners[notifyType].remove(listener);
        }
    }

    /**
     * Copying the list under the lock lets a listener add or remove listeners inside onChanged
     * without a ConcurrentModificationException, and no lock is held during callbacks.
     */
    protected final void notifyListeners(int notifyType, long param1, long param2) {
        LinkedList<Listener> listenerWeaklist = new LinkedList<>();
        synchronized (this) {
            for (Listener listener : this.listeners[notifyType]) {
                listenerWeaklist.add(listener);
            }
        }
        for (Listener listener : listenerWeaklist) {
            listener.onChanged(notifyType, param1, param2);
        }
    }

    public interface Listener {
        void onChanged(int notifyType, long param1, long param2);
    }
}
