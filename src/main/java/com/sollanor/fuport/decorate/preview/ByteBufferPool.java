/*
 * Reuses heap ByteBuffers across callers: release stores up to four buffers as soft references,
 * and obtain returns the most recently released one that is large enough or allocates a new one.
 * Soft references let the garbage collector reclaim idle buffers under memory pressure, and obtain
 * drops cleared references as it scans. All list access is guarded by the pool's own monitor, so
 * obtain and release may be called from different threads.
 */
package com.sollanor.fuport.decorate.preview;

import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public final class ByteBufferPool {
    private int maxSize = 4;
    List<SoftReference<ByteBuffer>> buffers = new ArrayList<>();

    public final ByteBuffer obtain(int size) {
        SoftReference<ByteBuffer> softReference;
        ByteBuffer byteBuffer = null;
        synchronized (this) {
            // Scanning from the end picks the newest buffer first, and removing by index only
            // shifts entries that were already visited.
            for (int index = this.buffers.size() - 1; index >= 0; index--) {
                softReference = this.buffers.get(index);
                if (softReference != null && softReference.get() != null) {
                    if (softReference.get().capacity() >= size) {
                        this.buffers.remove(index);
                        byteBuffer = softReference.get();
                        break;
                    }
                } else {
                    // drop references whose buffer has been collected
                    this.buffers.remove(index);
                }
            }
        }
        // A reused buffer can be larger than size and keeps its old position and contents; only a
        // fresh allocation is exactly size bytes.
        if (byteBuffer == null) {
            return ByteBuffer.allocate(size);
        }
        return byteBuffer;
    }

    public final void release(ByteBuffer byteBuffer) {
        if (byteBuffer != null) {
            synchronized (this) {
                if (this.buffers.size() < this.maxSize) {
                    this.buffers.add(new SoftReference(byteBuffer));
                }
            }
        }
    }

    public final int size() {
        int size;
        synchronized (this) {
            size = this.buffers.size();
        }
        return size;
    }
}
