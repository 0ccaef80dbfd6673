/*
 * init runs inside the constructor, so the filter's GL objects belong to whichever context is
 * current at that moment, and release has to run on that same context.
 */
package com.lemon.faceu.openglfilter.egl;

import com.lemon.faceu.openglfilter.gpuimage.config.GPUImageFilter;

/**
 * The filter that draws each frame onto the encoder's surface: set up on the encoder's context
 * when made, torn down with it.
 */
public final class FilterRenderer {
    public GPUImageFilter filter;

    public FilterRenderer(GPUImageFilter filter) {
        this.filter = filter;
        filter.init();
    }

    public void release() {
        filter.destroy();
    }
}
