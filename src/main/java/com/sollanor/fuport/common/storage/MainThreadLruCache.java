/*
 * Keeps up to five String-keyed values in an LRU cache, copying each through copyValue when stored
 * and again when read, so callers never hold the cached instance. A Handler bound to the main
 * looper is created at construction.
 */
package com.sollanor.fuport.common.storage;

import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.LinkedList;

public abstract class MainThreadLruCache<T> {

    LinkedList<Object>[] listeners = new LinkedList[3];
    LruCache<String, T> mLruCache;
    Handler mUiHandler;

    public MainThreadLruCache() {
        int i = 0;
        while (i < 3) {
            this.listeners[i] = new LinkedList<>();
            i++;
        }
        this.mLruCache = new LruCache<>(5);
        this.mUiHandler = new Handler(Looper.getMainLooper());
    }


    /**
     * Returns a copy of the value, so cached instances are never handed out directly.
     */
    protected abstract T copyValue(T t);

    protected final void cacheValue(String voiceId, T info) {
        this.mLruCache.put(voiceId, copyValue(info));
    }

    /**
     * Returns null on a miss; a hit yields a fresh copy, so changes made by the caller don't reach
     * the cache.
     */
    protected final T getCached(String voiceId) {
        T info = this.mLruCache.get(voiceId);
        if (info == null) {
            return null;
        }
        return copyValue(info);
    }
}
