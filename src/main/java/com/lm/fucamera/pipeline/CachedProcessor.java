/*
 * Draws the chain's output texture to the default framebuffer (id 0), cropping it through a cached
 * offscreen buffer when the frame's aspect ratio differs from the surface. On the first suitable
 * frame after a refresh request, it resizes the render target, builds or tears down the cache
 * buffer and crop renderer, and notifies the crop callback. Each frame then takes the texture from
 * the inherited process. If that returns -1, the camera frame is rendered into the cache instead.
 * The result is drawn through the crop renderer or through a plain transform renderer.
 */
package com.lm.fucamera.pipeline;

import android.opengl.GLES20;

import com.lm.camerabase.common.FrameBuffer;
import com.lm.camerabase.render.Frame;
import com.lm.camerabase.utils.AspectRatioUtils;
import com.lm.fucamera.crop.CropCallback;
import com.lm.fucamera.crop.CropInfo;
import com.lm.fucamera.display.FrameRenderTarget;
import com.lm.fucamera.display.IImageProvider;
import com.lm.fucamera.render.PhotoFrameRender;
import com.lm.fucamera.render.TransformFrameRender;

public final class CachedProcessor extends ProcessorBase {

    public CropInfo displayConfig;
    /**
     * Set on construction and whenever setOutputSize receives a new size. process clears it once
     * it has rebuilt its state, and destroy clears it so no refresh runs afterwards.
     */
    public boolean needsRefresh;

    /**
     * The last fitted target size; setOutputSize applies it again while the crop path is active.
     */
    private AspectRatioUtils.Size scaledSize = null;
    private FrameBuffer cacheTexture = null;
    private PhotoFrameRender renderFilter = null;
    private TransformFrameRender outputFilter = null;

    public CachedProcessor(FrameRenderTarget context, CropInfo config) {
        super(context);
        this.context = context;
        displayConfig = config;
        needsRefresh = true;
    }

    @Override
    public final int process(IImageProvider.FrameSession cameraFrame) {

        Frame.FrameSnapshot frame = cameraFrame.getFrameInfo();

        // The refresh waits until the frame reports the same crop rect as the display config, so
        // setup runs against the frame it is meant for. A frame of zero size leaves the request
        // pending.
        if (needsRefresh
            && displayConfig != null && frame != null
            && displayConfig.getDisplayRect().equals(frame.getCropRect())
            && frame.getWidth() > 0 && frame.getHeight() > 0) {

            int dstWidth = frame.getWidth();
            int dstHeight = frame.getHeight();

            // resize stats
            AspectRatioUtils.Size stats = context.getStats();
            // When the frame and target ratios differ, the target is resized to the size
            // computeFitSize returns for the surface and frame. That size is kept so setOutputSize
            // can apply it again.
            if (!AspectRatioUtils.aspectRatioMatches(dstWidth, dstHeight, stats.width, stats.height)) {
                AspectRatioUtils.Size res = AspectRatioUtils.computeFitSize(
                    mSurfaceWidth,
                    mSurfaceHeight,
                    dstWidth, dstHeight);
                context.onSizeChanged(res.width, res.height);
                scaledSize = res;
            }

            // Cropping is needed only when the frame's ratio differs from the surface. The cache
            // buffer takes the target stats just set and is rebuilt when those stats change.
            if (!AspectRatioUtils.aspectRatioMatches(dstWidth, dstHeight, mSurfaceWidth, mSurfaceHeight)) {
                AspectRatioUtils.Size surface = context.getStats();

                if (cacheTexture != null
                    && (cacheTexture.mWidth != surface.width || cacheTexture.mHeight != surface.height)) {
                    cacheTexture.destroy();
                    cacheTexture = null;
                }
                if (cacheTexture == null) {
                    cacheTexture = new FrameBuffer(surface.width, surface.height).init();
                }
                if (renderFilter == null) {
                    renderFilter = new PhotoFrameRender();
                    renderFilter.init();
                }
                renderFilter.onOutputSizeChanged(mSurfaceWidth, mSurfaceHeight);
                renderFilter.updateFrameTransform(displayConfig.getCropRect());
            } else {
                if (cacheTexture != null) {
                    cacheTexture.destroy();
                    cacheTexture = null;
                }
                if (renderFilter != null) {
                    renderFilter.destroy();
                    renderFilter = null;
                }
            }
            CropCallback callback = displayConfig.getCallback();
            if (callback != null) {
                callback.onCropChanged();
            }

            needsRefresh = false;
        }

        // A -1 from the inherited process means no texture came back, so the camera frame index is
        // used and must first be rendered into the cache. Without a cache, that frame is dropped
        // and -1 is returned.
        int textureId = super.process(cameraFrame);
        boolean fixVertical = textureId != -1;

        if (!fixVertical) {
            textureId = cameraFrame.getFrameIndex();
        }

        if (!fixVertical) {
            if (!canUseCache()) {
                return -1;
            }
            context.processFrame(cacheTexture.frameBufferId, textureId, cameraFrame.getDetectResult());
            textureId = cacheTexture.textureId;
        }

        GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);

        // clip display
        if (canUseCache()) {
            // The crop path clears the whole screen to the configured color before drawing, so any
            // area outside the cropped image shows that color. Only the first three values of
            // getParams are used, and alpha is fixed at 1.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            float[] color = displayConfig.getParams();
            GLES20.glClearColor(color[0], color[1], color[2], 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            renderFilter.draw(0, textureId, vertexBuffer, texCoordBuffer);
        } else {
            // The transform renderer is created lazily and is given its size only once, when it is
            // created.
            if (outputFilter == null) {
                outputFilter = new TransformFrameRender();
                outputFilter.init();
                outputFilter.onOutputSizeChanged(mSurfaceWidth, mSurfaceHeight);
            }
            outputFilter.draw(0, textureId, vertexBuffer, texCoordBuffer);
        }

        return textureId;
    }

    @Override
    public final void setOutputSize(int width, int height) {
        // Only a real size change requests a refresh, so repeated calls with the same size keep
        // the current cache.
        if (width != mSurfaceWidth || height != mSurfaceHeight) {
            needsRefresh = true;
        }

        // While cropping, the fitted size is applied to the target again before the new surface
        // size is passed on.
        if (canUseCache() && scaledSize != null) {
            context.onSizeChanged(scaledSize.width, scaledSize.height);
        }

        super.setOutputSize(width, height);
    }

    @Override
    public final void destroy() {
        super.destroy();
        displayConfig = null;
        needsRefresh = false;
        if (cacheTexture != null) {
            cacheTexture.destroy();
            cacheTexture = null;
        }
        if (renderFilter != null) {
            renderFilter.destroy();
            renderFilter = null;
        }
        if (outputFilter != null) {
            outputFilter.destroy();
            outputFilter = null;
        }
    }

    private boolean canUseCache() {
        // The crop path needs all three. destroy sets them to null, so after destroy the crop path
        // is no longer taken.
        return renderFilter != null && cacheTexture != null && displayConfig != null;
    }
}
