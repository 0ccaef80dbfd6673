/*
 * Turns NV21 camera data into a frame. update validates the region, clips the NV21 bytes into
 * mPixels and copies the texture matrix. It then runs a native rotate-and-scale into a
 * four-bytes-per-pixel buffer sized for detection, which readPixels returns. getTexture draws
 * mPixels into a pooled framebuffer with a pooled YUV program, getAbgrPixels converts on demand,
 * and release drops both pools. Until an update has run, getTexture returns -1 and getAbgrPixels
 * and readPixels give null.
 */
package com.lm.camerabase.render;

import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.os.SystemClock;

import com.lm.camerabase.common.FrameBuffer;
import com.lm.camerabase.common.FrameSpec;
import com.lm.camerabase.detect.SampleSizeHelper;
import com.lm.camerabase.pool.Lifecycle;
import com.lm.camerabase.pool.ObjectPool;
import com.lm.camerabase.h.Drawable;
import com.lm.camerabase.h.YuvProjection;
import com.lm.camerabase.utils.AspectRatioUtils.Size;
import com.lm.camerabase.utils.FrameTimer;
import com.lm.camerabase.utils.JniYuvEntry;
import com.lm.camerabase.utils.NativeYuvConverter;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class YuvFrame extends FrameBase {
    private boolean ready = false;
    int mWidth = 0;
    int mHeight = 0;
    private RectF cropRect = new RectF(0.0f, 0.0f, 1.0f, 1.0f);
    /**
     * Unrotated clip size; also the dimensions of the NV21 data held in mPixels.
     */
    private int lastWidth = 0;
    private int lastHeight = 0;
    /**
     * Times only the native conversion inside update.
     */
    private FrameTimer perfTimer = new FrameTimer("yuv2Rgba_time");
    private YuvBuffer frameParams = null;
    /**
     * Clipped NV21 data of width*height*3/2 bytes, reallocated only when that byte count changes.
     */
    private ByteBuffer mPixels = null;
    private float[] texMatrix = new float[16];
    private int mRotation = 0;
    private boolean mirror = true;
    /**
     * Detection output size from SampleSizeHelper; outputBuffer holds width*height*4 bytes of it.
     */
    private Size dstSize = new Size(240, 320);
    private ByteBuffer outputBuffer;
    private NativeYuvConverter yuvRotator = null;
    /**
     * Both pools are created lazily by getTexture and dropped by release.
     */
    private ObjectPool<FrameBuffer> fboPool = null;
    private ObjectPool<Drawable> programPool = null;

    /**
     * Mutable holder that hands mPixels and its unrotated size to the YUV projection's draw.
     */
    public static final class YuvBuffer implements YuvProjection.YuvSource {
        int mHeight;
        int mWidth;
        ByteBuffer pixelBuffer = null;

        @Override
        public final ByteBuffer getPixelBuffer() {
            return this.pixelBuffer;
        }

        @Override
        public final int width() {
            return this.mWidth;
        }

        @Override
        public final int height() {
            return this.mHeight;
        }
    }

    public static final class YuvFrameConfig implements FrameRegion {
        public byte[] yuvData = null;
        public Size dataSize = new Size();
        public Rect region = new Rect();
        public RectF cropRect;
        public int viewX;
        public int viewY;
        public Size inSize = new Size();
        public int mSurfaceWidth;
        public int mSurfaceHeight;
        public int mRotation;
        public boolean mirror;
        public RectF bounds = new RectF(0.0f, 0.0f, 1.0f, 1.0f);
        public final float[] texMatrix = new float[16];

        /**
         * Checks region against dataSize and, when it fails, resets it in place to the whole data
         * frame, so this getter changes state; once valid, later calls return the same rect.
         */
        @Override
        public final Rect getRegion() {
            boolean regionValid;
            int width = this.region.width();
            int height = this.region.height();
            // The region's right and bottom edges are checked against the data.
            if (this.region.left < 0 || this.region.top < 0 || width < 8 || height < 8 || this.region.right > this.dataSize.width || this.region.bottom > this.dataSize.height) {
                regionValid = false;
            } else {
                regionValid = true;
            }
            // Example: dataSize 640x480 with region (0, 0, 4, 480) fails the 8-pixel minimum and
            // becomes (0, 0, 640, 480).
            if (!regionValid) {
                this.region.set(0, 0, this.dataSize.width, this.dataSize.height);
            }
            return this.region;
        }

        /**
         * Rounds down to a multiple of 8: 21 gives 16, 24 stays 24.
         */
        public static int alignTo8(int len) {
            int n = len % 8;
            return n != 0 ? len - n : len;
        }
    }

    /**
     * Copies size, crop and format from any FrameBase. Pixels are taken only for format 17,
     * through getAbgrPixels; any other format leaves them null.
     */
    public static final class YuvSnapshot implements FrameSnapshot {
        private int reserved = 0;
        private int mWidth = 0;
        private int mHeight = 0;
        private RectF cropRect = new RectF(0.0f, 0.0f, 1.0f, 1.0f);
        private ByteBuffer mPixels = null;
        private int format = 16;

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
        public final ByteBuffer getPixels() {
            return this.mPixels;
        }

        @Override
        public final int getFormat() {
            return this.format;
        }

        @Override
        public final FrameSnapshot copyFrom(Frame frame) {
            FrameBase src = (FrameBase) frame;
            this.mWidth = src.width();
            this.mHeight = src.height();
            if (src.getCropRect() != null) {
                this.cropRect.set(src.getCropRect());
            }
            this.format = src.getFormat();
            if (this.format == 17) {
                this.mPixels = src.getAbgrPixels();
            } else {
                this.mPixels = null;
            }
            return this;
        }
    }

    @Override
    public final int getTexture() {
        if (!this.ready) {
            return -1;
        }
        // Pools are named after the current thread, and their GL objects are made on the thread
        // that first calls this method.
        if (this.fboPool == null) {
            this.fboPool = new ObjectPool<FrameBuffer>(Thread.currentThread().getName() + "FBO") {
                @Override
                public final Lifecycle createInstance() {
                    // A new framebuffer takes the frame size at creation time; size changes after
                    // that are handled once it is obtained.
                    FrameBuffer fb = new FrameBuffer(YuvFrame.this.mWidth, YuvFrame.this.mHeight);
                    fb.init();
                    return fb;
                }
            };
        }
        if (this.programPool == null) {
            this.programPool = new ObjectPool<Drawable>(Thread.currentThread().getName() + "P") {
                @Override
                public final Lifecycle createInstance() {
                    Drawable yuv = new YuvProjection();
                    yuv.init();
                    return yuv;
                }
            };
        }
        FrameBuffer fb = (FrameBuffer) this.fboPool.obtain();
        if (fb == null) {
            return -1;
        }
        // Resizes a pooled framebuffer whose size no longer matches; an initialized one is
        // destroyed and rebuilt, an uninitialized one only takes the new size.
        if (!(this.mWidth == fb.mWidth && this.mHeight == fb.mHeight)) {
            if (this.mWidth > 0 && this.mHeight > 0 && (fb.mWidth != this.mWidth || fb.mHeight != this.mHeight)) {
                fb.mWidth = this.mWidth;
                fb.mHeight = this.mHeight;
                if (fb.initialized) {
                    fb.destroy();
                    fb.init();
                }
            }
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fb.frameBufferId);
        // Viewport uses the rotated size, while the YUV data below keeps the unrotated clip size.
        GLES20.glViewport(0, 0, this.mWidth, this.mHeight);
        Drawable yuv = (Drawable) this.programPool.obtain();
        if (yuv == null) {
            return -1;
        }
        if (this.frameParams == null) {
            this.frameParams = new YuvBuffer();
        }
        this.frameParams.pixelBuffer = this.mPixels;
        this.frameParams.mWidth = this.lastWidth;
        this.frameParams.mHeight = this.lastHeight;
        // The texMatrix copied from the last config becomes the draw's projection.
        yuv.setProjectionMatrix(this.texMatrix);
        yuv.draw(this.frameParams);
        // Rebinds the default framebuffer so later drawing does not land in this one.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return fb.textureId;
    }

    @Override
    public final ByteBuffer readPixels(Size outSize) {
        outSize.width = this.dstSize.width;
        outSize.height = this.dstSize.height;
        return this.outputBuffer;
    }

    /**
     * Allocates a new buffer on every call and converts mPixels at the unrotated clip size with
     * the stored rotation and mirror flag.
     */
    @Override
    public final ByteBuffer getAbgrPixels() {
        if (!this.ready) {
            return null;
        }
        int outWidth = this.lastWidth;
        int outHeight = this.lastHeight;
        ByteBuffer outputBuffer = ByteBuffer.allocate((outWidth * outHeight) * 4);
        JniYuvEntry.nv21RotateAndScaleToAbgrV2(this.mPixels.array(), this.lastWidth, this.lastHeight, this.mRotation, this.mirror, outputBuffer.array(), outWidth, outHeight);
        return outputBuffer;
    }

    /**
     * Releases only the pools; mPixels, outputBuffer and ready are kept, so the next getTexture
     * builds new pools.
     */
    @Override
    public final void release() {
        if (this.fboPool != null) {
            this.fboPool.release();
            this.fboPool = null;
        }
        if (this.programPool != null) {
            this.programPool.release();
            this.programPool = null;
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
        if (!(region instanceof YuvFrameConfig)) {
            return;
        }
        YuvFrameConfig config = (YuvFrameConfig) region;
        // Example: a 640x480 region at rotation 270 gives mWidth 480 and mHeight 640.
        boolean swapSize = config.mRotation % 180 != 0;
        // getRegion may first reset an invalid region to the full data frame, so sizes come from
        // the checked rect.
        int w = config.getRegion().width();
        int h = config.getRegion().height();
        // Sizes and dstSize are recomputed only when the clip size or orientation changes.
        if (!(this.lastWidth == w && this.lastHeight == h && this.mWidth == (swapSize ? h : w))) {
            this.lastWidth = w;
            this.lastHeight = h;
            this.mWidth = swapSize ? h : w;
            this.mHeight = swapSize ? w : h;
            FrameSpec.Dimension outputSize = SampleSizeHelper.calcDetectSize(this.mWidth, this.mHeight);
            this.dstSize.width = outputSize.width;
            this.dstSize.height = outputSize.height;
        }
        if (config.cropRect != null) {
            this.cropRect.set(config.cropRect);
        }
        // NV21 uses 1.5 bytes per pixel: 640x480 gives 921600 / 2 = 460800 bytes.
        int yuvSize = (this.lastWidth * this.lastHeight) * 3;
        int dataLen = yuvSize / 2;
        if (this.mPixels == null || this.mPixels.capacity() != dataLen) {
            this.mPixels = ByteBuffer.allocate(dataLen);
        }
        // Without yuvData, mPixels keeps its previous bytes, or zeros after a reallocation, and
        // the conversion below still runs.
        if (config.yuvData != null) {
            JniYuvEntry.clipNv21(config.yuvData, config.dataSize.width, config.dataSize.height, this.mPixels.array(), config.getRegion().left, config.getRegion().top, this.lastWidth, this.lastHeight);
        }
        System.arraycopy(config.texMatrix, 0, this.texMatrix, 0, 16);
        this.mRotation = config.mRotation;
        this.mirror = config.mirror;
        // dataLen is reused: first the output byte count, then the output width passed to the
        // converter.
        dataLen = (this.dstSize.width * this.dstSize.height) * 4;
        if (this.outputBuffer == null || dataLen != this.outputBuffer.capacity()) {
            this.outputBuffer = ByteBuffer.allocate(dataLen);
        }
        // For 90 or 270 degrees the converter gets dstSize's height as the width and its width as
        // the height.
        dataLen = swapSize ? this.dstSize.height : this.dstSize.width;
        int outHeight = swapSize ? this.dstSize.width : this.dstSize.height;
        if (this.yuvRotator == null) {
            this.yuvRotator = new NativeYuvConverter();
        }
        this.perfTimer.startTime = SystemClock.elapsedRealtime();
        // Rotation is reduced modulo 360 before the native call.
        this.yuvRotator.nv21RotateAndScaleToAbgrV2(this.mPixels.array(), this.lastWidth, this.lastHeight, config.mRotation % 360, config.mirror, this.outputBuffer.array(), dataLen, outHeight);
        this.perfTimer.recordElapsed();
        ((Buffer) this.outputBuffer).position(0);
        // From here getTexture and getAbgrPixels produce output.
        this.ready = true;
    }
}
