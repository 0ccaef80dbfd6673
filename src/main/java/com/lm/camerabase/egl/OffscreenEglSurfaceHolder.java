/*
 * Creates its surface in the constructor; makeCurrent binds it with the core's context on the
 * calling thread, and releaseEglSurface destroys only the surface, leaving the core to its owner.
 */
package com.lm.camerabase.egl;

/**
 * A 1x1 off-screen surface, so a thread without a window can hold a current GL context.
 */
public final class OffscreenEglSurfaceHolder {
    private final EglCore core;
    private final Object surface;

    public OffscreenEglSurfaceHolder(EglCore core) {
        this.core = core;
        this.surface = core.createOffscreenSurface(1, 1);
    }

    public void makeCurrent() {
        core.makeCurrent(surface);
    }

    public void releaseEglSurface() {
        core.destroySurface(surface);
    }
}
