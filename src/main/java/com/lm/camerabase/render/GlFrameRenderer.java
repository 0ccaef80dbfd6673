/*
 * Renders one input texture per update call twice: at clip size into a preview framebuffer whose
 * texture getTexture returns, and mirrored into a small framebuffer whose RGBA pixels are read
 * back for readPixels. update lazily creates the Drawable pool and both framebuffers, recreating a
 * framebuffer only when its size no longer matches, so it must run on the thread owning the GL
 * context. setFormat with NV21 then reads the full preview image into resultPixels, and
 * FrameSnapshot captures the sizes, crop region and that buffer. release frees GL objects and
 * buffers, and the next update rebuilds them.
 */
package com.lm.camerabase.render;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lm.camerabase.common.FrameBuffer;
import com.lm.camerabase.common.FrameSpec;
import com.lm.camerabase.detect.SampleSizeHelper;
import com.lm.camerabase.gl.GlCalls;
import com.lm.camerabase.h.Drawable;
import com.lm.camerabase.h.SurfaceTextureProjection;
import com.lm.camerabase.pool.Lifecycle;
import com.lm.camerabase.pool.ObjectPool;
import com.lm.camerabase.utils.AspectRatioUtils;
import com.lm.camerabase.utils.JniYuvEntry;

import java.nio.ByteBuffer;

/**
 * 基于 OpenGL 的帧渲染器
 *
 * 把输入纹理按裁切区域渲染到预览 FBO (原尺寸) 和缩小的 FBO,
 * 并读回缩小图像的 RGBA 像素
 */
@SuppressWarnings({"WeakerAccess", "ResultOfMethodCallIgnored", "unused"})
public class GlFrameRenderer extends FrameBase {
    // 标识以前是否渲染出了画面
    private boolean drawn = false;

    // 格式为 NV21 时从预览 FBO 读回的像素
    private ByteBuffer resultPixels;
    // 缩小图像的 RGBA 像素
    private ByteBuffer pixelBuffer;
    // 裁切区域的宽高
    private int mWidth = 0, mHeight = 0;
    // 图像数据的中 0-1 比例的可能存在区域 roi
    private RectF cropRegion = new RectF(0, 0, 1, 1);

    private FrameBuffer scaledFbo = null;
    private FrameBuffer previewFbo = null;
    // 缩小后的输出图像尺寸
    private AspectRatioUtils.Size outputSize = new AspectRatioUtils.Size(240, 320);

    private ObjectPool<Drawable> processorHolder = null;// Drawable 池子

    // previewMatrix maps the clip within the whole frame, mvpMatrix is that times the request's
    // transform, and finalMatrix adds the mirror in flipMatrix for the small output.
    private final float[] previewMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];
    private final float[] flipMatrix = new float[16];
    private final float[] finalMatrix = new float[16];

    // 渲染数据的数据结构
    public static final class RenderRequest implements Frame.FrameRegion, SurfaceTextureProjection.SurfaceFrame {
        public final float[] transformMatrix = new float[16];
        public AspectRatioUtils.Size size = new AspectRatioUtils.Size();  // 图像数据尺寸
        public int textureId;                                             // 输入纹理 id
        public Rect clipRect = new Rect();                                // 图像中的裁切区域
        public int mSurfaceWidth, mSurfaceHeight;                         // 当前自定义 view 的尺寸
        public int mRotation;                                             // 旋转角度
        public boolean flipVertical = true;                               // 是否镜像
        public int surfaceLeft, surfaceTop;
        /**
         * Copied into the renderer's cropRegion when non-null; otherwise the previous region is
         * kept.
         */
        public RectF cropRegion;                                          // 返回数据的裁切区域
        @Override
        public final int getTextureId() {
            return textureId;
        }

        @Override
        public final Rect getRegion() {
            return clipRect;
        }
    }

    public GlFrameRenderer() {
        Matrix.setIdentityM(previewMatrix, 0);
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.setIdentityM(flipMatrix, 0);
        // flipMatrix starts as x -> 1 - x; update rebuilds it for every frame.
        Matrix.translateM(flipMatrix, 0, 1, 0, 0);
        Matrix.scaleM(flipMatrix, 0, -1, 1, 1);
        Matrix.setIdentityM(finalMatrix, 0);
    }

    @Override
    public final void update(Frame.FrameRegion frame) {
        // Other frame types are ignored, leaving the previous outputs in place.
        if (!(frame instanceof RenderRequest)) return;
        RenderRequest req = (RenderRequest) frame;

        { // -------->> 校对 宽度 高度
            int width = frame.getRegion().width();
            int height = frame.getRegion().height();
            // 需要重新配置
            if (this.mWidth != width || this.mHeight != height) {
                this.mWidth = width;
                this.mHeight = height;

                // 直接使用外部函数 计算输出图像尺寸
                FrameSpec.Dimension real = SampleSizeHelper.calcDetectSize(mWidth, mHeight);
                this.outputSize.width = real.width;
                this.outputSize.height = real.height;
            }
        }

        // 根据输出对应的尺寸 重新分配 buffer
        { // -------->> 校对 outputSize 得到的 rgba byte size
            if (req.cropRegion != null) {
                cropRegion.set(req.cropRegion);
            }

            // Four bytes per RGBA pixel: the default 240x320 needs 307200 bytes, and the buffer is
            // reallocated only when that count changes.
            int inputSize = this.outputSize.width * this.outputSize.height * 4;
            if (this.pixelBuffer == null || inputSize != this.pixelBuffer.capacity()) {
                this.pixelBuffer = ByteBuffer.allocate(inputSize);
            }
        }

        { // ------->> 构建小型渲染流水线 剩下是固定操作
            if (this.processorHolder == null) {
                // Created once, on the first update that reaches here, and named after that
                // thread; each Drawable is initialised when the pool creates it.
                this.processorHolder = new ObjectPool<Drawable>(Thread.currentThread().getName() + "P") {
                    @Override
                    public final Lifecycle createInstance() {
                        Drawable processor = createProcessor(new SurfaceTextureProjection());
                        processor.init();
                        return processor;
                    }
                };
            }
        }
        Drawable processor = (Drawable) this.processorHolder.obtain();
        // Without a processor nothing is drawn and both framebuffers keep their old contents.
        if (processor == null) return;

        // PreviewFBO -> 原尺寸
        {
            // The preview framebuffer follows the clip size, so a new clip size destroys and
            // reallocates it.
            if (this.previewFbo != null && (this.previewFbo.mWidth != this.mWidth || this.previewFbo.mHeight != this.mHeight)) {
                this.previewFbo.destroy();
                this.previewFbo = null;
            }
            if (this.previewFbo == null) this.previewFbo = new FrameBuffer(this.mWidth, this.mHeight).init();
        }

        // ImageFBO -> 微小尺寸
        {
            if (this.scaledFbo != null && (this.scaledFbo.mWidth != this.outputSize.width || this.scaledFbo.mHeight != this.outputSize.height)) {
                this.scaledFbo.destroy();
                this.scaledFbo = null;
            }
            if (this.scaledFbo == null) this.scaledFbo = new FrameBuffer(this.outputSize.width, this.outputSize.height).init();
        }

        // ImageFBO -> 镜像 and 旋转
        {
            // 按裁切区域在整帧中的位置计算平移与缩放
            float[] matrix = this.previewMatrix;
            AspectRatioUtils.Size frameSize = req.size;
            Rect clip = req.clipRect;
            int rotation = req.mRotation;
            boolean flip = req.flipVertical;
            int frameWidth = frameSize.width;
            int frameHeight = frameSize.height;
            if (matrix != null && matrix.length >= 16) {
                Matrix.setIdentityM(matrix, 0);
                int clipWidth = clip.width();
                int clipHeight = clip.height();
                // The clip mapping applies only to a proper sub-rectangle inside the frame; a
                // full-frame or out-of-bounds clip leaves previewMatrix as identity.
                if ((frameWidth != clipWidth || frameHeight != clipHeight) && clip.left >= 0 && clip.top >= 0
                        && clip.right <= frameWidth && clip.bottom <= frameHeight) {
                    float frameWidthF = frameWidth;
                    // Example: frame 1280x720, clip (0,140)-(1280,580) gives widthRatio 1,
                    // heightRatio 440/720 ≈ 0.611, offsetX 0, offsetY 140/720 ≈ 0.194.
                    float widthRatio = clipWidth / frameWidthF;
                    float frameHeightF = frameHeight;
                    float heightRatio = clipHeight / frameHeightF;
                    float offsetX = clip.left / frameWidthF;
                    float offsetY = clip.top / frameHeightF;
                    // When rotation is not a multiple of 180 the offsets trade axes: with flip, x
                    // becomes the bottom margin fraction (1 - 580/720 ≈ 0.194 in the example) and
                    // y the old x offset; without flip they simply swap.
                    if (rotation % 180 != 0) {
                        if (flip) {
                            float bottomOffset = 1.0f - clip.bottom / frameHeightF;
                            offsetY = offsetX;
                            offsetX = bottomOffset;
                        } else {
                            float tmp = offsetX;
                            offsetX = offsetY;
                            offsetY = tmp;
                        }
                    } else {
                        // After this swap scaleM gets x = width ratio and y = height ratio; in the
                        // rotated branch x gets the height ratio instead.
                        float tmp = heightRatio;
                        heightRatio = widthRatio;
                        widthRatio = tmp;
                    }
                    Matrix.translateM(matrix, 0, offsetX, offsetY, 0.0f);
                    Matrix.scaleM(matrix, 0, heightRatio, widthRatio, 1.0f);
                }
            }

            // With transformMatrix on the right, it acts on coordinates before the clip mapping.
            Matrix.multiplyMM(this.mvpMatrix, 0, this.previewMatrix, 0, req.transformMatrix, 0);

            // 渲染到预览 FBO
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.previewFbo.frameBufferId);
            GLES20.glViewport(0, 0, this.mWidth, this.mHeight);
            processor.setProjectionMatrix(this.mvpMatrix);
            processor.draw(req);

            // 转换 to 图像: 水平镜像, 再按裁切区域上下边距之差平移
            AspectRatioUtils.Size imageSize = req.size;
            Rect imageClip = req.clipRect;
            boolean imageFlip = req.flipVertical;
            int bottomMargin = imageSize.height - imageClip.bottom;
            // Difference of top and bottom margins over frame height: height 720, top 100, bottom
            // 580 gives (100 - 140)/720 ≈ -0.056, and a vertically centred clip gives 0.
            float shift = (float) (imageClip.top - bottomMargin) / imageSize.height;
            Matrix.setIdentityM(this.flipMatrix, 0);
            Matrix.translateM(this.flipMatrix, 0, 1, 0, 0);
            Matrix.scaleM(this.flipMatrix, 0, -1, 1, 1);
            // The result maps x to 1 - (x ± shift), a horizontal mirror whose shift sign follows
            // flipVertical.
            Matrix.translateM(this.flipMatrix, 0, !imageFlip ? -shift : shift, 0, 0);
            Matrix.multiplyMM(this.finalMatrix, 0, this.flipMatrix, 0, this.mvpMatrix, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.scaledFbo.frameBufferId);
            GLES20.glViewport(0, 0, this.outputSize.width, this.outputSize.height);
            processor.setProjectionMatrix(this.finalMatrix);
            processor.draw(req);
            // Waits for both draws to finish before the still-bound small framebuffer is read into
            // pixelBuffer.
            GLES20.glFinish();

            // read pixels
            GlCalls.readPixels(this.outputSize.width, this.outputSize.height, this.pixelBuffer);

            // Unbinds so later GL work on this thread targets the default framebuffer.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

            this.drawn = true;
        }
    }

    /**
     * 渲染管线
     */
    protected Drawable createProcessor(Drawable projection) {
        return projection;
    }

    @Override
    public final int getTexture() {
        // -1 before the first update that creates the framebuffer, or after release.
        if (this.previewFbo == null) return -1;
        return this.previewFbo.textureId;
    }

    @Override
    public final ByteBuffer readPixels(AspectRatioUtils.Size imageSize) {
        // Writes the small image size into the caller's object and returns the shared buffer,
        // which the next update overwrites.
        imageSize.width = this.outputSize.width;
        imageSize.height = this.outputSize.height;
        return this.pixelBuffer;
    }

    @Override
    public final ByteBuffer getAbgrPixels() {
        // Null unless the last setFormat call passed NV21.
        return this.resultPixels;
    }

    @Override
    public final void setFormat(int format) {
        super.setFormat(format);

        // Reads the whole clip-sized preview framebuffer at 4 bytes per pixel, so previewFbo must
        // exist from an earlier update.
        if (format == ImageFormat.NV21) {
            ByteBuffer bb = ByteBuffer.allocate(this.mWidth * this.mHeight * 4);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.previewFbo.frameBufferId);
            GlCalls.readPixels(this.mWidth, this.mHeight, bb);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

            JniYuvEntry.invertRgba(bb.array(), this.mWidth, -this.mHeight);
            this.resultPixels = bb;
        } else {
            this.resultPixels = null;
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
        return this.cropRegion;
    }

    @Override
    public final void release() {
        // The clip dimensions are not reset, so the next update keeps outputSize unless the clip
        // size changes, while it rebuilds the framebuffers, pixel buffer and pool.
        if (this.previewFbo != null) {
            this.previewFbo.destroy();
            this.previewFbo = null;
        }
        if (this.scaledFbo != null) {
            this.scaledFbo.destroy();
            this.scaledFbo = null;
        }
        if (this.pixelBuffer != null) {
            this.pixelBuffer.clear();
            this.pixelBuffer = null;
        }
        if (this.processorHolder != null) {
            this.processorHolder.release();
            this.processorHolder = null;
        }

        this.drawn = false;
    }

    public static final class FrameSnapshot implements Frame.FrameSnapshot {
        private int format = 0, mWidth = 0, mHeight = 0;
        private RectF cropRegion = new RectF(0, 0, 1, 1);
        private ByteBuffer mPixels = null;
        private int pixelFormat = 16;

        @Override
        public final Frame.FrameSnapshot copyFrom(Frame frame) {
            // The frame must be a FrameBase, or the cast throws.
            FrameBase fb = (FrameBase) frame;

            this.mWidth = fb.width();
            this.mHeight = fb.height();
            if (fb.getCropRect() != null) this.cropRegion.set(fb.getCropRect());

            this.pixelFormat = fb.getFormat();
            // Pixels are kept only for NV21, as the buffer getAbgrPixels returns, which for
            // GlFrameRenderer is its resultPixels field.
            if (this.pixelFormat == ImageFormat.NV21) {
                this.mPixels = fb.getAbgrPixels();
            } else {
                this.mPixels = null;
            }

            return this;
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
            return this.cropRegion;
        }
        @Override
        public final ByteBuffer getPixels() {
            return this.mPixels;
        }
        @Override
        public final int getFormat() {
            return this.pixelFormat;
        }
    }
}
