/*
 * A capture's result as width, height and bitmap. FaceFrameParams carries the source pixels: size
 * and rotation are fixed at construction, while mirror, pixels, ownership and format are set
 * afterwards by whoever fills them in.
 */
package com.lm.fucamera.display;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * A captured picture handed to a capture's listener, with the camera pixels it was made from.
 */
public interface FaceFrame {
    int getWidth();

    int getHeight();

    Bitmap getBitmap();

    /** The camera pixels behind a capture, in format 1 (RGBA) unless set otherwise. */
    final class FaceFrameParams {
        public final int width;
        public final int height;
        public final int rotation;
        public boolean mirror;
        public ByteBuffer pixels;
        /** False when the pixels belong to the frame they were read from and must not be kept. */
        public boolean pixelsOwned = true;
        public int format;

        public FaceFrameParams(int width, int height, int rotation) {
            this.width = width;
            this.height = height;
            this.rotation = rotation;
        }
    }
}
