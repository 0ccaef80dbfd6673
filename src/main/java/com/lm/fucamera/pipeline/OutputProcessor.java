/*
 * Takes the texture produced by the inherited process and draws it across the whole surface of the
 * default framebuffer through a transform renderer that is created lazily. A -1 result skips
 * drawing and is passed through. destroy releases the renderer after the inherited cleanup.
 */
package com.lm.fucamera.pipeline;

import android.opengl.GLES20;

import com.lm.fucamera.display.FrameRenderTarget;
import com.lm.fucamera.display.IImageProvider;
import com.lm.fucamera.render.TransformFrameRender;

public final class OutputProcessor extends ProcessorBase {

    private TransformFrameRender outputFilter = null;

    public OutputProcessor(FrameRenderTarget context) {
        super(context);
    }

    @Override
    public final int process(IImageProvider.FrameSession frameSession) {
        int textureId = super.process(frameSession);

        // transform image projection
        if (textureId != -1) {
            // The renderer is given its size once, when it is created; later surface changes only
            // update the viewport below.
            if (outputFilter == null) {
                outputFilter = new TransformFrameRender();
                outputFilter.init();
                outputFilter.onOutputSizeChanged(mSurfaceWidth, mSurfaceHeight);
            }
            GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);
            outputFilter.draw(0, textureId, vertexBuffer, texCoordBuffer);
        }

        return textureId;
    }

    @Override
    public final void destroy() {
        super.destroy();
        if (outputFilter != null) {
            outputFilter.destroy();
            outputFilter = null;
        }
    }
}
