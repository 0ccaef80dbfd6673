/*
 * Installs a new filter chain on a renderer and initializes it at the renderer's surface size;
 * run() makes GL calls, so it must execute on the render thread.
 */
package com.lemon.faceu.openglfilter.encoder;

import com.lemon.faceu.openglfilter.gpuimage.config.FilterGroup;

public final class SetFilterRunnable implements Runnable {
    final FilterGroup filter;
    final TextureSurfaceRenderer renderer;

    public SetFilterRunnable(TextureSurfaceRenderer r, FilterGroup f) {
        this.renderer = r;
        this.filter = f;
    }
    @Override
    public final void run() {
        renderer.filter = filter;
        renderer.filter.init();
        renderer.filter.onOutputSizeChanged(renderer.mSurfaceWidth, renderer.mSurfaceHeight);
    }
}
