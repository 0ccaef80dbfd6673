/*
 * Swaps in a pending filter at the start of a frame, then lets ProcessorBase pass the frame down
 * the chain.
 */
package com.lm.fucamera.processor;

import com.lm.fucamera.display.FrameRenderTarget;
import com.lm.fucamera.display.IImageProvider;
import com.lm.fucamera.filter.FilterEffect;
import com.lm.fucamera.pipeline.ProcessorBase;

/**
 * Head of the chain while a filter is applied. A new filter waits in pendingFilter (filterPending
 * set) and takes over at the next frame; the frame then goes on down the chain.
 */
public final class FilterProcessor extends ProcessorBase {
    public FilterEffect filter;
    public volatile FilterEffect pendingFilter;
    /**
     * Writers must set pendingFilter before filterPending. Both fields are volatile, so a reader
     * that sees the flag also sees the filter.
     */
    public volatile boolean filterPending;

    public FilterProcessor(FrameRenderTarget target, FilterEffect filter) {
        super(target);
        this.filter = filter;
    }

    @Override
    public int process(IImageProvider.FrameSession frameSession) {
        // Only the latest pending filter is applied. If several are set between two frames, the
        // earlier ones never run.
        if (filterPending) {
            filter = pendingFilter;
            pendingFilter = null;
            // Clearing the flag makes the swap happen once per change instead of on every frame.
            filterPending = false;
        }
        return super.process(frameSession);
    }
}
