/*
 * Wraps one GL framebuffer object whose only colour attachment is a texture sized at construction.
 * Construct, then call init() with a GL context current to allocate both; destroy() deletes them
 * and zeroes the ids, after which init() may run again. All fields are public and set directly.
 */
package com.lm.camerabase.common;

import com.lm.camerabase.pool.Lifecycle;

import android.opengl.GLES20;

/**
 * An off-screen GL framebuffer with an RGBA texture of the given size as its colour attachment.
 * init() makes them, on a thread with a current GL context.
 */
public class FrameBuffer implements Lifecycle {
    /**
     * Read only by init; changing them later doesn't resize the texture until the next init.
     */
    public int mWidth;
    public int mHeight;
    public int frameBufferId;
    public int textureId;
    public boolean initialized;

    public FrameBuffer(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public FrameBuffer init() {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // A null pixel pointer allocates mWidth by mHeight storage without uploading anything, so
        // the contents are undefined until drawn into.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mWidth, mHeight, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        // Linear filtering without mipmaps, since none are generated; a mipmap min filter would
        // leave the texture incomplete.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Clamping stops border samples from wrapping, and ES 2 requires it for non-power-of-two
        // sizes.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glGenFramebuffers(1, ids, 0);
        frameBufferId = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textureId, 0);
        // Unbinds both so later GL calls don't touch this texture or framebuffer; callers bind
        // frameBufferId themselves to render into it.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        initialized = true;
        return this;
    }

    public void destroy() {
        // GL ignores id 0 in these deletes, so destroy before init or twice in a row does nothing.
        GLES20.glDeleteFramebuffers(1, new int[]{frameBufferId}, 0);
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        frameBufferId = 0;
        textureId = 0;
        initialized = false;
    }
}
