/*
 * Adds nothing to ProcessorBase. The constructor only passes the render target on, so the
 * inherited process handles every frame.
 */
package com.lm.fucamera.processor;

import com.lm.fucamera.display.FrameRenderTarget;
import com.lm.fucamera.pipeline.ProcessorBase;

/**
 * Head of a processor chain that the renderer builds for recording or capture: hands every frame
 * to the chain behind it (-1 when there is none).
 */
public final class HeadProcessor extends ProcessorBase {

    public HeadProcessor(FrameRenderTarget target) {
        super(target);
    }
}
