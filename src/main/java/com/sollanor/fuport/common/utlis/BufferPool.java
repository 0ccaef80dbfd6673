/*
 * Recycles byte arrays held through soft references, so idle buffers can still be reclaimed by the
 * garbage collector. put keeps an array only while fewer than maxSize are held; all list access is
 * synchronized on the pool.
 */
package com.sollanor.fuport.common.utlis;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public final class BufferPool {
    private int maxSize;
    List<SoftReference<byte[]>> pool;

    public BufferPool(int i) {
        this.maxSize = i;
        this.pool = new ArrayList();
    }

    public final byte[] get(int i) {
        byte[] bArr;
        synchronized (this) {
            // Walks from the newest entry back, removing cleared references and skipping arrays
            // too short; e.g. pool [8, 64] and get(32) hands out the 64-byte one, so callers must
            // not assume the length equals i.
            int size = this.pool.size() - 1;
            bArr = null;
            while (true) {
                if (size < 0) {
                    // Discards a too-short array held from the last step so a new array is
                    // allocated.
                    bArr = null;
                    break;
                }
                SoftReference<byte[]> softReference = this.pool.get(size);
                if (softReference == null || softReference.get() == null) {
                    this.pool.remove(size);
                } else {
                    bArr = softReference.get();
                    if (bArr.length >= i) {
                        this.pool.remove(size);
                        break;
                    }
                }
                size--;
            }
        }
        return bArr == null ? new byte[i] : bArr;
    }

    public final void put(byte[] bArr) {
        if (bArr == null) {
            return;
        }
        synchronized (this) {
            if (this.pool.size() < this.maxSize) {
                this.pool.add(new SoftReference<>(bArr));
            }
        }
    }

    public final void clear() {
        synchronized (this) {
            this.pool.clear();
        }
    }
}
