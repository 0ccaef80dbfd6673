/*
 * Pairs one fixed-size direct buffer with the timestamp of the data it holds.
 */
package com.sollanor.fuport.core.recorder;

import java.nio.ByteBuffer;

public final class Frame {

    public Frame(int size) {
        buffer = ByteBuffer.allocateDirect(size);
        buffer.position(0);
        mTimeStamp = 0;
    }

    ByteBuffer buffer;

    long mTimeStamp;
}
