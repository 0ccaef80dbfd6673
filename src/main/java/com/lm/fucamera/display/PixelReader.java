/*
 * Renders a texture into an offscreen framebuffer of fixed size through a transform render, then
 * issues a read of the region mRect as RGBA bytes into a pixel pack buffer. init must run with a
 * current GL context before renderAndRead, which returns quietly until init has created the scene
 * and framebuffer. destroy frees the buffers, framebuffer and scene and clears mHasPixels. Two
 * pack buffers of equal size are allocated.
 */
package com.lm.fucamera.display;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.os.Build;

import com.lm.camerabase.common.FrameBuffer;
import com.lm.camerabase.common.Rotation;
import com.lm.camerabase.gl.GlUtils30;
import com.lm.camerabase.utils.GlUtils;
import com.lm.camerabase.utils.JniEntryV2;
import com.lm.fucamera.display.texture.TexCoordUtil;
import com.lm.fucamera.render.TransformFrameRender;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Pixel pack buffers and GLES30 constants need OpenGL ES 3.0, which Android exposes from this API
 * level.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class PixelReader {
    private FloatBuffer mVertexBuffer;
    private FloatBuffer mTextureBuffer;
    /**
     * Two buffer names from glGenBuffers; null after destroy.
     */
    public IntBuffer mPboIds;
    /**
     * Set once a read has been issued; cleared by destroy.
     */
    public boolean mHasPixels = false;
    /**
     * Index into mPboIds of the buffer the read targets; init sets it to 0.
     */
    public int mPboIndex;
    public int mWidth, mHeight;
    public TransformFrameRender mFrameScene;
    public FrameBuffer mFrameBufferObject;
    public Rect mRect;
    private int mPboSize, mNextPboIndex;

    /**
     * Only stores the size and region; no GL work happens until init.
     */
    public PixelReader(int width, int height, Rect rect) {
        this.mWidth = width;
        this.mHeight = height;
        this.mRect = rect;
    }

    public final void init() {
        mVertexBuffer = ByteBuffer.allocateDirect(GlUtils.FULL_QUAD_VERTICES.length * Float.SIZE / Byte.SIZE).
                order(ByteOrder.nativeOrder()).
                asFloatBuffer();
        ((Buffer) mVertexBuffer.put(GlUtils.FULL_QUAD_VERTICES)).position(0);
        final float[] textureCoord = TexCoordUtil.getTextureCoords(Rotation.NORMAL, false);
        mTextureBuffer = ByteBuffer.allocateDirect(textureCoord.length
                * Float.SIZE / Byte.SIZE).
                order(ByteOrder.nativeOrder()).
                asFloatBuffer();
        ((Buffer) mTextureBuffer.put(textureCoord)).position(0);
        // Each buffer holds a full RGBA frame at 4 bytes per pixel. For example, 720x1280 gives
        // 3,686,400 bytes, so any mRect inside the frame fits.
        mPboSize = mWidth * mHeight * 4;
        mPboIds = IntBuffer.allocate(2);
        GLES20.glGenBuffers(2, mPboIds);
        // Each buffer is bound to the pack target while its storage is allocated, then the target
        // is unbound so later reads by other code do not land in it.
        GLES20.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, mPboIds.get(0));
        GlUtils30.allocVertexBuffer(mPboSize);
        GLES20.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, mPboIds.get(1));
        GlUtils30.allocVertexBuffer(mPboSize);
        GLES20.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
        // The framebuffer and scene are sized to the same width and height as the buffers.
        mFrameBufferObject = new FrameBuffer(mWidth, mHeight).init();
        mFrameScene = new TransformFrameRender();
        mFrameScene.init();
        mFrameScene.onOutputSizeChanged(mWidth, mHeight);
        mPboIndex = 0;
        mNextPboIndex = 1;
    }

    public final void renderAndRead(int texture) {
        if (mFrameScene == null || mFrameBufferObject == null) {
            return;
        }
        // Framebuffer 0 is bound first; the draw is given the offscreen framebuffer's id as its
        // first argument.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        mFrameScene.draw(mFrameBufferObject.frameBufferId, texture, mVertexBuffer, mTextureBuffer);

        // Only the read is issued here; no buffer is mapped back to memory.
        GLES20.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, mPboIds.get(mPboIndex));
        // read the region into the currently bound pixel pack buffer
        JniEntryV2.glReadPixels(mRect.left, mRect.top, mRect.width(), mRect.height(), GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE);
        // Unbinding the pack target restores client-memory reads for other code, and framebuffer 0
        // is rebound as at the start.
        GLES20.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        mHasPixels = true;
    }

    public final void destroy() {
        // Each part is nulled after freeing, so a second call skips it and renderAndRead returns
        // early afterwards.
        if (mPboIds != null) {
            GLES20.glDeleteBuffers(2, mPboIds);
            mPboIds = null;
        }
        if (mFrameBufferObject != null) {
            mFrameBufferObject.destroy();
            mFrameBufferObject = null;
        }
        if (mFrameScene != null) {
            mFrameScene.destroy();
            mFrameScene = null;
        }
        mHasPixels = false;
    }
}
