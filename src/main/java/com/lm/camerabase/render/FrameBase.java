/*
 * Base frame holding a settable format code, 16 until changed.
 */
package com.lm.camerabase.render;

public abstract class FrameBase implements Frame {
    protected int format = 16;

    public void setFormat(int format) {
        this.format = format;
    }

    public int getFormat() {
        return this.format;
    }
}
