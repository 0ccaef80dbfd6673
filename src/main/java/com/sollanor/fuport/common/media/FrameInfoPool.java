/*
 * Recycles FrameInfo objects through a bounded list of soft references, so the garbage collector
 * may still reclaim idle entries. All list access is synchronized on the pool.
 */
package com.sollanor.fuport.common.media;

import com.lemon.media.data.FrameInfo;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public final class FrameInfoPool {
    private int capacity;
    List<SoftReference<FrameInfo>> pool;

    public FrameInfoPool(int capacity) {
        this.capacity = capacity;
        this.pool = new ArrayList<>();
    }

    public FrameInfo obtain() {
        synchronized (this) {
            if (pool.size() > 0) {
                // Takes the oldest entry; if its referent was cleared, that entry is dropped and a
                // new FrameInfo is made instead.
                SoftReference<FrameInfo> ref = pool.remove(0);
                if (ref.get() != null) {
                    return ref.get();
                }
            }
        }
        return new FrameInfo();
    }

    public void recycle(FrameInfo obj) {
        synchronized (this) {
            if (pool.size() < capacity) {
                pool.add(new SoftReference<>(obj));
            }
        }
    }

    public void clear() {
        synchronized (this) {
            pool.clear();
        }
    }
}
