/*
 * Describes one image buffer with its size, offset, timestamp and mirror flag.
 */
package com.lm.camerabase.detect;

public final class ImageFrame {
    public byte[] data;
    public int dataLength;

    public int width;
    public int height;
    public int left;
    public int top;


    public int timestamp;

    public boolean mirrored;

    public final void copyFrom(ImageFrame frame) {
        // Shares the array reference, so both frames see later writes to the bytes.
        data = frame.data;
        dataLength = frame.dataLength;
        width = frame.width;
        height = frame.height;
        left = frame.left;
        top = frame.top;
        timestamp = frame.timestamp;
        mirrored = frame.mirrored;
    }

    /**
     * Drops the data reference but leaves mirrored as it was.
     */
    public final void reset() {
        data = null;
        left = top = height = width = 0;
        dataLength = 0;
        timestamp = 0;
    }
}
