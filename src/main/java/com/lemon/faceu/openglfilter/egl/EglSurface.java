/*
 * Lazily builds and owns one EGL window surface over a Surface it never releases itself. Call
 * makeCurrent before swapBuffers or setPresentationTime. To move to a new context, call
 * releaseEglSurface on the old core first, then setEglCore, then makeCurrent.
 */
package com.lemon.faceu.openglfilter.egl;

import android.opengl.EGLSurface;
import android.view.Surface;

import com.lemon.media.egl.EglCore;

/**
 * An EGL window surface on an encoder's input Surface. The EGL surface is made on the first
 * makeCurrent after construction or setEglCore, so a surface released for a context change comes
 * back on the new core.
 */
public final class EglSurface {
    private EglCore eglCore;
    private EGLSurface eglSurface;
    public Surface mSurface;
    /** The Surface belongs to its codec, which releases it. */
    public boolean mReleaseSurface;

    public EglSurface(EglCore eglCore, Surface surface) {
        this.eglCore = eglCore;
        this.mSurface = surface;
    }

    public void setEglCore(EglCore eglCore) {
        this.eglCore = eglCore;
    }

    public void makeCurrent() {
        // With a null Surface nothing is created, and the core is asked to make a null EGL surface
        // current.
        if (eglSurface == null && mSurface != null) {
            eglSurface = eglCore.createWindowSurface(mSurface);
        }
        eglCore.makeCurrent(eglSurface);
    }

    public boolean swapBuffers() {
        return eglCore.swapBuffers(eglSurface);
    }

    public void setPresentationTime(long nsecs) {
        eglCore.setPresentationTime(eglSurface, nsecs);
    }

    public void releaseEglSurface() {
        if (eglSurface != null) {
            eglCore.releaseSurface(eglSurface);
            // Clearing the field lets a later makeCurrent create the surface again and makes a
            // second release a no-op.
            eglSurface = null;
        }
    }
}
