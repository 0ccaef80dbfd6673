/*
 * Buffer ids here are only a counter, so nothing is allocated or freed, and readGraphicBuffer
 * ignores the id and copies whatever 2D texture is bound.
 */
package com.lemon.media.widget;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

/**
 * Stand-in for the native graphic-buffer reader (not rebuilt): a buffer id stands for a
 * width x height RGBA read-back, and readGraphicBuffer reads the bound 2D texture through a
 * framebuffer with glReadPixels instead of mapping an Android GraphicBuffer.
 */
public final class GraphicNativeUtils {
    private static long nextId = 1;

    private GraphicNativeUtils() {
    }

    public static synchronized long initGraphicBuffer(int width, int height) {
        return nextId++;
    }

    /** The platform buffer at nativeObject is not mapped here; the read goes through GL as above. */
    public static long wrapGraphicBuffer(int width, int height, long nativeObject) {
        return initGraphicBuffer(width, height);
    }

    public static void readGraphicBuffer(long bufferId, ByteBuffer pixels, int width, int height) {
        int[] texture = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D, texture, 0);
        int[] previous = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previous, 0);
        int[] framebuffer = new int[1];
        GLES20.glGenFramebuffers(1, framebuffer, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture[0], 0);
        pixels.position(0);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previous[0]);
        GLES20.glDeleteFramebuffers(1, framebuffer, 0);
    }

    public static void destroyGraphicBuffer(long bufferId) {
    }
}
