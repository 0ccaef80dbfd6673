/*
 * setData replaces pixels, size and format under the Info lock, so a detector holding the lock
 * never sees a half-written frame; rotation and flip keep their earlier values.
 */
package com.lm.camerabase.frame;

import java.nio.ByteBuffer;

/**
 * A decoded video frame handed to the detector. The decorate renderers convert the decoded YUV
 * to RGBA before detection, so the data is RGBA (format 42) at the given size.
 */
public class YuvFrame extends FrameInput {

    public void setData(ByteBuffer data, int width, int height) {
        lockInfo();
        try {
            info.data = data;
            info.width = width;
            info.height = height;
            info.format = 42;
        } finally {
            unlockInfo();
        }
    }
}
