/*
 * One Info per object is reused for every frame, guarded by a ReentrantLock. lockInfo returns the
 * live Info, not a copy, so writes through it show immediately; subclasses fill it and may
 * override isPreprocessed.
 */
package com.lm.camerabase.frame;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A frame handed to a DetectEngine. The detector locks its Info while it reads the pixels, so the
 * producer can't refill them meanwhile.
 */
public class FrameInput {

    /** The pixels and how to read them; format 17 is NV21, 42 is RGBA. */
    public static final class Info {
        public ByteBuffer data;
        public int width;
        public int height;
        public int rotation;
        public int format;
        public boolean flip;
    }

    protected final Info info = new Info();
    private final ReentrantLock lock = new ReentrantLock();

    /**
     * Blocks until the lock is free; each call needs one unlockInfo on the same thread, best in a
     * finally as YuvFrame does.
     */
    public Info lockInfo() {
        lock.lock();
        return info;
    }

    public void unlockInfo() {
        lock.unlock();
    }

    /**
     * Data with width 0 counts as invalid, as does a null buffer of any size.
     */
    public boolean isValid() {
        return info.data != null && info.width > 0 && info.height > 0;
    }

    /** True when the data is already at the detect size and orientation. */
    public boolean isPreprocessed() {
        // The base always answers false; subclasses return true when their data already fits.
        return false;
    }
}
