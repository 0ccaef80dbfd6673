/*
 * Prepares a still image as a frame for the render pipeline. update takes a BitmapFrameConfig and
 * works out the oriented frame size. It then builds a texture matrix and a pixel-space output
 * matrix for the clip region, rotation and mirroring. It also fills a four-bytes-per-pixel output
 * buffer through a native clip, scale and rotate call. Only after an update does getTexture load a
 * GL texture, while readPixels returns whatever buffer the last update made. BitmapSnapshot
 * captures the current state for use elsewhere, and release deletes the texture and recycles the
 * bitmap info.
 */
package com.lm.camerabase.render;

import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lm.camerabase.common.BitmapInfo;
import com.lm.camerabase.common.FrameSpec;
import com.lm.camerabase.utils.AspectRatioUtils;
import com.lm.camerabase.utils.AspectRatioUtils.Size;
import com.lm.camerabase.utils.GlUtils;
import com.lm.camerabase.utils.JniEntry;
import com.lm.camerabase.utils.JniYuvEntry;

import java.nio.ByteBuffer;

public final class BitmapSource extends FrameBase {
    /**
     * Set by the first update that receives a BitmapFrameConfig; until then getTexture returns -1.
     */
    private boolean ready = false;
    /**
     * Frame size after rotation: the clip region's sides, swapped when the rotation is 90 or 270
     * degrees.
     */
    int mWidth = 0;
    int mHeight = 0;
    RectF cropRect = new RectF(0.0f, 0.0f, 1.0f, 1.0f);
    /**
     * Unrotated clip size from the last recompute; update compares it with the incoming region to
     * decide whether to recompute sizes.
     */
    private int lastWidth = 0;
    private int lastHeight = 0;
    BitmapInfo bitmapInfo = null;
    /**
     * -1 means no GL texture is loaded; getTexture loads it lazily and release resets it.
     */
    private int textureId = -1;
    /**
     * Filled in place by update; snapshots hold this same array, so they see every later update.
     */
    float[] texMatrix = new float[16];
    float[] outMatrix = new float[16];
    int mRotation = 0;
    boolean mirror = true;
    private Size srcSize = new Size(240, 320);
    /**
     * Pixel size of outputBuffer, reported to callers by readPixels.
     */
    private Size dstSize = new Size(240, 320);
    private ByteBuffer outputBuffer;

    /**
     * Captures a BitmapSource's size, crop, format, bitmap info, orientation and matrices; it
     * carries no pixel data, so getPixels gives null.
     */
    public static final class BitmapSnapshot implements FrameSnapshot {
        private int reserved = 0;
        private int mWidth = 0;
        private int mHeight = 0;
        private RectF cropRect = new RectF(0.0f, 0.0f, 1.0f, 1.0f);
        public BitmapInfo bitmapInfo = null;
        private int format = 16;
        public int mRotation = 0;
        public boolean mirror = false;
        public float[] texMatrix = null;
        public float[] outMatrix = null;

        @Override
        public final ByteBuffer getPixels() {
            return null;
        }

        @Override
        public final int getWidth() {
            return this.mWidth;
        }

        @Override
        public final int getHeight() {
            return this.mHeight;
        }

        @Override
        public final RectF getCropRect() {
            return this.cropRect;
        }

        @Override
        public final int getFormat() {
            return this.format;
        }

        @Override
        public final FrameSnapshot copyFrom(Frame frame) {
            // Works only for BitmapSource frames; any other Frame fails this cast. Bitmap info and
            // both matrices are shared by reference, not copied.
            BitmapSource src = (BitmapSource) frame;
            this.mWidth = src.mWidth;
            this.mHeight = src.mHeight;
            if (src.cropRect != null) {
                this.cropRect.set(src.cropRect);
            }
            this.format = src.getFormat();
            this.bitmapInfo = src.bitmapInfo;
            this.texMatrix = src.texMatrix;
            this.outMatrix = src.outMatrix;
            this.mRotation = src.mRotation;
            this.mirror = src.mirror;
            return this;
        }
    }

    /**
     * region is in bitmap pixel coordinates. outputSize must be non-null whenever the region size,
     * or the swap of its sides by the rotation, changes.
     */
    public static final class BitmapFrameConfig implements FrameRegion {
        public RectF cropRect;
        public boolean mirror;
        public int viewX;
        public int viewY;
        public int mRotation;
        public int mSurfaceHeight;
        public int mSurfaceWidth;
        public BitmapInfo bitmapInfo = null;
        public FrameSpec.Dimension outputSize = null;
        /** The view size the region was last laid out for. */
        public FrameSpec.Dimension spareSize = new FrameSpec.Dimension(0, 0);
        public Size bitmapSize = new Size();
        public Rect region = new Rect();
        public Size inSize = new Size();
        public RectF bounds = new RectF(0.0f, 0.0f, 1.0f, 1.0f);

        @Override
        public final Rect getRegion() {
            return this.region;
        }
    }

    /**
     * Loads the texture once and keeps it until release. Native pixel data goes through JNI when
     * nativePtr is non-zero; otherwise the Java Bitmap is used. Returns -1 before the first
     * update, and again after release clears bitmapInfo.
     */
    @Override
    public final int getTexture() {
        if (!this.ready || this.bitmapInfo == null) {
            return -1;
        }
        if (this.textureId < 0) {
            if (this.bitmapInfo.nativePtr != 0) {
                this.textureId = JniEntry.loadTexture(this.bitmapInfo.nativePtr, this.bitmapInfo.width, this.bitmapInfo.height, this.bitmapInfo.format, false);
            } else {
                this.textureId = GlUtils.loadTexture(this.bitmapInfo.getBitmap(), this.textureId, false);
            }
        }
        return this.textureId;
    }

    @Override
    public final ByteBuffer readPixels(Size outSize) {
        outSize.width = this.dstSize.width;
        outSize.height = this.dstSize.height;
        return this.outputBuffer;
    }

    @Override
    public final ByteBuffer getAbgrPixels() {
        return null;
    }

    /**
     * Frees the GL texture and recycles the bitmap; ready stays true, but getTexture then returns
     * -1 because bitmapInfo is null.
     */
    @Override
    public final void release() {
        if (this.textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{this.textureId}, 0);
            this.textureId = -1;
        }
        if (this.bitmapInfo != null) {
            this.bitmapInfo.recycle();
            this.bitmapInfo = null;
        }
    }

    @Override
    public final int width() {
        return this.mWidth;
    }

    @Override
    public final int height() {
        return this.mHeight;
    }

    @Override
    public final RectF getCropRect() {
        return this.cropRect;
    }

    @Override
    public final void update(FrameRegion region) {
        if (region instanceof BitmapFrameConfig) {
            BitmapFrameConfig config = (BitmapFrameConfig) region;
            // Example: a 640x480 region at rotation 90 gives mWidth 480 and mHeight 640; at 180 it
            // stays 640x480.
            boolean swapSize = config.mRotation % 180 != 0;
            int w = config.region.width();
            int h = config.region.height();
            // Sizes are recomputed only when the region size or the swap of its sides changes.
            // Otherwise the previous dstSize is kept.
            if (!(this.lastWidth == w && this.lastHeight == h && this.mWidth == (swapSize ? h : w))) {
                this.lastWidth = w;
                this.lastHeight = h;
                this.mWidth = swapSize ? h : w;
                this.mHeight = swapSize ? w : h;
                AspectRatioUtils.adjustToAspect(this.dstSize, this.srcSize.width, this.srcSize.height, (float) this.mWidth / this.mHeight);
                this.dstSize.width = config.outputSize.width;
                this.dstSize.height = config.outputSize.height;
            }
            if (config.cropRect != null) {
                this.cropRect.set(config.cropRect);
            }
            // Replaced on every update; the texture already loaded by getTexture is kept, since
            // textureId stays set.
            this.bitmapInfo = config.bitmapInfo;
            this.mRotation = config.mRotation;
            this.mirror = config.mirror;
            // Rotate (and optionally mirror) texture coordinates around the center
            float[] tmp = new float[16];
            Matrix.setIdentityM(tmp, 0);
            Matrix.translateM(tmp, 0, 0.5f, 0.5f, 0.0f);
            Matrix.rotateM(tmp, 0, (float) this.mRotation, 0.0f, 0.0f, 1.0f);
            // In matrix order the horizontal flip is applied after the rotation, and it is added
            // only when mirror is false.
            if (!this.mirror) {
                Matrix.scaleM(tmp, 0, -1.0f, 1.0f, 1.0f);
            }
            Matrix.translateM(tmp, 0, -0.5f, -0.5f, 0.0f);
            Rect pos = config.region;
            int bw = this.bitmapInfo.width;
            int bh = this.bitmapInfo.height;
            float left = (float) pos.left;
            float top = (float) pos.top;
            float wRatio = ((float) pos.width()) / ((float) bw);
            float hRatio = ((float) pos.height()) / ((float) bh);
            // Map the unit square onto the clipped region of the bitmap
            float[] clipM = new float[16];
            Matrix.setIdentityM(clipM, 0);
            // Example: bitmap 1000x800 and region left 100, top 200, size 500x400 give offset
            // (0.1, 0.25) and scale (0.5, 0.5), so texture point (1, 1) maps to (0.6, 0.75).
            Matrix.translateM(clipM, 0, left / ((float) bw), top / ((float) bh), 0.0f);
            Matrix.scaleM(clipM, 0, wRatio, hRatio, 1.0f);
            Matrix.setIdentityM(this.texMatrix, 0);
            // clipM times tmp: a coordinate is first rotated or flipped about the unit-square
            // center, then mapped into the region.
            Matrix.multiplyMM(this.texMatrix, 0, clipM, 0, tmp, 0);
            Matrix.setIdentityM(this.outMatrix, 0);
            // outMatrix works in bitmap pixels, not unit coordinates; for 90 or 270 degrees it
            // swaps the center offsets and adds top and left in swapped order.
            if (this.mRotation % 180 != 0) {
                // Integer division, so odd bitmap sizes round the center down.
                int cw = bw / 2;
                int ch = bh / 2;
                Matrix.translateM(this.outMatrix, 0, cw, ch, 0.0f);
                if (this.mirror) {
                    Matrix.scaleM(this.outMatrix, 0, 1.0f, -1.0f, 1.0f);
                }
                Matrix.rotateM(this.outMatrix, 0, (float) (-this.mRotation), 0.0f, 0.0f, 1.0f);
                Matrix.translateM(this.outMatrix, 0, -ch, -cw, 0.0f);
                Matrix.translateM(this.outMatrix, 0, top, left, 0.0f);
            } else {
                if (this.mirror) {
                    Matrix.translateM(this.outMatrix, 0, bw / 2, bh / 2, 0.0f);
                    Matrix.scaleM(this.outMatrix, 0, -1.0f, 1.0f, 1.0f);
                    Matrix.translateM(this.outMatrix, 0, (float) (-(bw / 2)), (float) (-(bh / 2)), 0.0f);
                }
                Matrix.translateM(this.outMatrix, 0, left, top, 0.0f);
            }
            // Each update allocates a fresh buffer of four bytes per pixel at dstSize. Bitmap
            // format 2 uses the rgb routine; any other format uses the rgba one.
            if (this.bitmapInfo.format == 2) {
                this.outputBuffer = ByteBuffer.allocate((this.dstSize.width * this.dstSize.height) * 4);
                JniYuvEntry.rgbClipScaleRotateEx(this.bitmapInfo.nativePtr, this.bitmapInfo.width, this.bitmapInfo.height, pos.left, pos.top, this.outputBuffer.array(), this.dstSize.width, this.dstSize.height, this.mRotation, this.mirror);
            } else {
                this.outputBuffer = ByteBuffer.allocate((this.dstSize.width * this.dstSize.height) * 4);
                JniYuvEntry.rgbaClipScaleRotateEx(this.bitmapInfo.nativePtr, this.bitmapInfo.width, this.bitmapInfo.height, pos.left, pos.top, this.outputBuffer.array(), this.dstSize.width, this.dstSize.height, this.mRotation, this.mirror);
            }
            this.ready = true;
        }
    }
}
