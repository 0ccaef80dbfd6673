/*
 * Common frame contract: update from a region config, then read size, crop, texture or pixel
 * buffers. Snapshots copy a frame's state for later use, and release frees its resources.
 */
package com.lm.camerabase.render;

import android.graphics.Rect;
import android.graphics.RectF;

import com.lm.camerabase.utils.AspectRatioUtils.Size;

import java.nio.ByteBuffer;

public interface Frame {

    public interface FrameRegion {
        Rect getRegion();
    }

    public interface FrameSnapshot {
        FrameSnapshot copyFrom(Frame frame);

        RectF getCropRect();

        int getFormat();

        int getHeight();

        ByteBuffer getPixels();

        int getWidth();
    }

    ByteBuffer getAbgrPixels();

    RectF getCropRect();

    int getTexture();

    int height();

    ByteBuffer readPixels(Size outSize);

    void release();

    void update(FrameRegion frameRegion);

    int width();
}
