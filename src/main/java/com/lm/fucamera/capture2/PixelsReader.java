/*
 * Draws a frame through a callback into its own framebuffer and copies the pixels into a Bitmap on
 * the CPU. configure builds state once per width and height, uninit frees it, and readPixels needs
 * a prior configure and a current GL context.
 */
package com.lm.fucamera.capture2;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.lm.camerabase.common.FrameBuffer;
import com.lm.camerabase.gl.GlCalls;
import com.lm.camerabase.utils.JniYuvEntry;
import com.lm.camerabase.utils.Logger;

import java.nio.ByteBuffer;

public class PixelsReader {
    private final String TAG = "PixelsReader";
    protected int mWidth;
    protected int mHeight;
    protected int mSize;
    protected FrameBuffer framebuffer;

    public void configure(int width, int height) {
        if (isConfigured() && mWidth == width && mHeight == height) {
            return;
        }

        // uninit is overridable, so a subclass frees its own GL objects here as well.
        uninit();

        mWidth = width;
        mHeight = height;
        // Four bytes per RGBA pixel; 1280x720 gives 3,686,400 bytes.
        mSize = mWidth * mHeight * 4;
        framebuffer = new FrameBuffer(mWidth, mHeight).init();
    }

    public void uninit() {
        if (framebuffer != null) {
            framebuffer.destroy();
            framebuffer = null;
        }

        mWidth = 0;
        mHeight = 0;
        mSize = 0;
    }

    public Bitmap readPixels(FrameCallback callback) {
        // A heap buffer is used because its backing array() is handed to the native call below;
        // each call allocates mSize bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocate(mSize);
        callback.onTextureReady(framebuffer.frameBufferId);
        GLES20.glFinish();
        Logger.i(TAG, "glReadPixels");
        GlCalls.readPixels(mWidth, mHeight, byteBuffer);
        Logger.i(TAG, "capture width = " + mWidth + " height = " + mHeight);
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        // The pixels are processed in place in the backing array, with the height passed negated,
        // before the bitmap copies them.
        JniYuvEntry.invertRgba(byteBuffer.array(), mWidth, -mHeight);
        bitmap.copyPixelsFromBuffer(byteBuffer);
        return bitmap;
    }

    /**
     * True only when a framebuffer exists and matches the stored size; after uninit it is null, so
     * this is false.
     */
    protected final boolean isConfigured() {
        return framebuffer != null && framebuffer.mWidth == mWidth && framebuffer.mHeight == mHeight;
    }

    /**
     * Returns -1 before configure or after uninit.
     */
    public final int getTextureId() {
        if (framebuffer != null) {
            return framebuffer.textureId;
        }

        return -1;
    }
}
