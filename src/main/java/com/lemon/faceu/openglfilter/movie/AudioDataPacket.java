/*
 * Holds one copy of an audio chunk and its timestamp, reusing a pooled buffer when it is big
 * enough.
 */
package com.lemon.faceu.openglfilter.movie;

import com.lemon.faceu.sdk.utils.ObjectPool;

public final class AudioDataPacket {
    byte[] data;
    int size;
    long presentationTimeUs;

    AudioDataPacket(byte[] data, int size, long presentationTimeUs, ObjectPool<byte[]> mPool) {
        this.data = mPool.obtain();
        // The buffer may be longer than size, so size, not data.length, marks the valid bytes.
        if (this.data == null || this.data.length < size) {
            this.data = new byte[size];
        }
        this.size = size;
        System.arraycopy(data, 0, this.data, 0, size);
        this.presentationTimeUs = presentationTimeUs;
    }
}
