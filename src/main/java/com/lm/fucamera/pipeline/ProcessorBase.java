/*
 * Adds nothing to BaseProcessor; it only forwards the render target to the superclass constructor.
 */
package com.lm.fucamera.pipeline;

import com.lm.fucamera.display.FrameRenderTarget;

public abstract class ProcessorBase extends BaseProcessor {

    public ProcessorBase(FrameRenderTarget target) {
        super(target);
    }
}
