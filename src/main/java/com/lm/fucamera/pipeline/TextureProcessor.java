/*
 * Renders one frame through the render target into an offscreen framebuffer, then returns that
 * texture on every later call until destroy. Non-NV21 frames first go down the chain. NV21 frames,
 * or a chain result of -1, use the camera frame index as input.
 */
package com.lm.fucamera.pipeline;

import android.graphics.ImageFormat;

import com.lm.camerabase.common.FrameBuffer;
import com.lm.camerabase.utils.AspectRatioUtils;
import com.lm.fucamera.display.FrameRenderTarget;
import com.lm.fucamera.display.IImageProvider;

public final class TextureProcessor extends BaseProcessor {

    // cache rendered texture
    private FrameBuffer frameBuffer = null;
    /**
     * Stays -1 until the first render; after that it is returned at once without rendering again.
     */
    private int outputTextureId = -1;

    public TextureProcessor(FrameRenderTarget stats) {
        super(stats);
    }

    @Override
    public final int process(IImageProvider.FrameSession frameSession) {
        if (outputTextureId != -1) {
            return outputTextureId;
        }

        int textureId = -1;
        if (frameSession.getFrameInfo().getFormat() != ImageFormat.NV21) {
            textureId = super.process(frameSession);
        }
        if (textureId == -1) {
            textureId = frameSession.getFrameIndex();
        }
        AspectRatioUtils.Size stats = context.getStats();

        // The buffer takes the target stats at the first call only; later size changes do not
        // resize it.
        if (frameBuffer == null) {
            frameBuffer = new FrameBuffer(stats.width, stats.height).init();
        }

        context.processFrame(frameBuffer.frameBufferId, textureId, frameSession.getDetectResult());
        outputTextureId = frameBuffer.textureId;
        return outputTextureId;
    }

    @Override
    public final void destroy() {
        super.destroy();
        if (frameBuffer != null) {
            frameBuffer.destroy();
            frameBuffer = null;
        }
        outputTextureId = -1;
    }
}
