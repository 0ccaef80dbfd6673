/*
 * Keeps every allocated chunk as a Java array, keyed by a base address handed out from a counter.
 * Reads, writes and copies turn any address into its chunk plus an offset within it.
 */
package com.facebook.imagepipeline;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;

import java.util.Map;
import java.util.TreeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Fresco's native memory (libimagepipeline, shipped for Android's ABIs only) behind
 * NativeMemoryChunk, as a Robolectric shadow: each chunk is a Java array at an address of its own,
 * so the pipeline's encoded images are held and read as on a device.
 */
@Implements(NativeMemoryChunk.class)
public class ShadowNativeMemoryChunk {
    /**
     * Sorted by base address, so floorEntry can find the chunk that holds an inner address.
     */
    private static final TreeMap<Long, byte[]> chunks = new TreeMap<>();
    private static long next = 1 << 16;

    @Implementation
    protected static void __staticInitializer__() {
        // the library is not loaded: the natives below stand for it
    }

    @Implementation
    protected static synchronized long nativeAllocate(int size) {
        long address = next;
        // Each chunk leaves 64 unused addresses after it. For example, a 100-byte chunk at 65536
        // moves next to 65700, so an address just past one chunk's end never falls inside the
        // next.
        next += size + 64;
        chunks.put(address, new byte[size]);
        return address;
    }

    @Implementation
    protected static synchronized void nativeFree(long address) {
        chunks.remove(address);
    }

    /**
     * Returns the chunk whose base is the greatest at or below address, or null if there is none.
     */
    private static synchronized Map.Entry<Long, byte[]> at(long address) {
        return chunks.floorEntry(address);
    }

    @Implementation
    protected static void nativeCopyToByteArray(long address, byte[] array, int offset, int count) {
        Map.Entry<Long, byte[]> chunk = at(address);
        // The offset is the distance from the chunk's base: address 65546 in the chunk at 65536 is
        // index 10.
        System.arraycopy(chunk.getValue(), (int) (address - chunk.getKey()), array, offset, count);
    }

    @Implementation
    protected static void nativeCopyFromByteArray(long address, byte[] array, int offset, int count) {
        Map.Entry<Long, byte[]> chunk = at(address);
        System.arraycopy(array, offset, chunk.getValue(), (int) (address - chunk.getKey()), count);
    }

    @Implementation
    protected static void nativeMemcpy(long to, long from, int count) {
        Map.Entry<Long, byte[]> dst = at(to);
        Map.Entry<Long, byte[]> src = at(from);
        // Source and destination may be different chunks, so each is looked up and offset
        // separately.
        System.arraycopy(src.getValue(), (int) (from - src.getKey()), dst.getValue(), (int) (to - dst.getKey()), count);
    }

    @Implementation
    protected static byte nativeReadByte(long address) {
        Map.Entry<Long, byte[]> chunk = at(address);
        return chunk.getValue()[(int) (address - chunk.getKey())];
    }
}
