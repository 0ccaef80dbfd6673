/*
 * Turns each recorded GL texture into RGBA pixels while the caller waits, so it needs the GL
 * context current on the calling thread. startRecording fixes the size and allocates the pixel
 * buffer. The filter and the framebuffer pool are created on the first frame, and stopRecording
 * frees them, so the next recording creates them again. Every frame reuses the same pixel buffer
 * and the same vertex and coordinate buffers.
 */
package com.lemon.faceu.openglfilter.reader;

import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.util.Pair;

import com.lemon.faceu.openglfilter.core.GlCubeData;
import com.lemon.faceu.openglfilter.fbo.FboPool;
import com.lemon.faceu.openglfilter.gpuimage.config.GPUImageFilter;
import com.lemon.faceu.openglfilter.gpuimage.util.TextureCoords;
import com.lm.camerabase.common.Rotation;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.Semaphore;

/**
 * Reads each recorded frame back at once, on the caller's GL thread: the texture is drawn through
 * the given filter (e.g. the record filter) into a framebuffer and read with glReadPixels, and the
 * RGBA pixels go to the frame callback before onFrameAvailable returns, so the texture is free
 * again at once.
 */
public final class FilterImageReader implements ImageReader {
    private final GPUImageFilter filter;
    private FrameCallback frameCallback;
    private boolean recording;
    private int width;
    private int height;
    private FboPool framebuffers;
    private ByteBuffer pixels;
    /**
     * Direct, native-order buffers as GL vertex arrays need; flippedCoords comes from getRotation
     * with its flip flag set and is used when needsFlip is true.
     */
    private final FloatBuffer cube = floats(GlCubeData.CUBE);
    private final FloatBuffer coords = floats(TextureCoords.TEXTURE_NO_ROTATION);
    private final FloatBuffer flippedCoords = floats(TextureCoords.getRotation(Rotation.NORMAL, true));

    public FilterImageReader(GPUImageFilter filter) {
        this.filter = filter;
    }

    private static FloatBuffer floats(float[] values) {
        // Four bytes per float; position is reset to 0 so GL reads from the start.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    @Override
    public void startRecording(EGLContext eglContext, int width, int height) {
        this.width = width;
        this.height = height;
        // Four bytes per RGBA pixel, so for example 720x1280 gives 3,686,400 bytes; the one buffer
        // is overwritten on every frame.
        pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        recording = true;
    }

    @Override
    public void stopRecording() {
        recording = false;
        if (framebuffers != null) {
            framebuffers.release();
            framebuffers = null;
        }
        // The filter is destroyed only if a frame initialized it; the next frame re-initializes
        // it.
        if (filter.isInitialized()) {
            filter.destroy();
        }
    }

    @Override
    public void setFrameCallback(FrameCallback frameCallback) {
        this.frameCallback = frameCallback;
    }

    @Override
    public Semaphore onFrameAvailable(int textureId, long timestamp, boolean needsFlip) {
        // Null here tells the caller that the frame was not taken.
        if (!recording || frameCallback == null) {
            return null;
        }
        if (!filter.isInitialized()) {
            filter.init();
            // The output size is set once per init, from the size given to startRecording.
            filter.onOutputSizeChanged(width, height);
        }
        if (framebuffers == null) {
            framebuffers = new FboPool(width, height);
        }
        // first is bound as the framebuffer to draw into; the pair goes back to the pool right
        // after readback.
        Pair<Integer, Integer> target = framebuffers.acquire();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target.first);
        GLES20.glViewport(0, 0, width, height);
        filter.draw(textureId, cube, needsFlip ? flippedCoords : coords);
        // clear resets the position to 0 so glReadPixels fills the buffer from its start.
        pixels.clear();
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        // Rebinding 0 sends later drawing back to the default framebuffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        framebuffers.recycle(target);
        // The callback must use or copy the pixels before the next frame, which overwrites the
        // same buffer.
        frameCallback.onVideoData(timestamp, pixels, width, height);
        // A fresh semaphore with one permit, so the caller's acquire returns at once: the texture
        // is already free.
        return new Semaphore(1);
    }

    /**
     * Nothing is ever queued, since each frame is handled fully inside onFrameAvailable.
     */
    @Override
    public void clearPending() {
    }
}
