/*
 * The recorder's contract with a reader that turns textures into pixels: it starts a recording
 * with a size, sets the callback, and passes each frame's texture, then stops the recording.
 * FilterImageReader implements it in a single synchronous step.
 */
package com.lemon.faceu.openglfilter.reader;

import android.opengl.EGLContext;

import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;

/**
 * Reads recorded frames (GL textures) back into RGBA pixels for an encoder that takes pixels.
 */
public interface ImageReader {
    void startRecording(EGLContext eglContext, int width, int height);

    void stopRecording();

    void setFrameCallback(FrameCallback frameCallback);

    /** A semaphore to acquire before the texture is reused; null when the frame is not taken. */
    Semaphore onFrameAvailable(int textureId, long timestamp, boolean needsFlip);

    void clearPending();

    interface FrameCallback {
        /**
         * pixels holds width × height × 4 RGBA bytes; in FilterImageReader it is the same buffer
         * on every call.
         */
        void onVideoData(long timestamp, ByteBuffer pixels, int width, int height);
    }
}
