/*
 * A plain context handle, compared by its number and with no GL binding.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * An EGL 1.0 context handle for tests, in place of the framework's, whose GL binding
 * (GLImpl) is native and can't load under Robolectric; EGL10's constants are built from it.
 * See {@link EGLImpl}.
 */
public class EGLContextImpl extends EGLContext {
    final long handle;

    public EGLContextImpl(long handle) {
        this.handle = handle;
    }

    @Override
    public GL getGL() {
        // There is no GL binding to return.
        return null;
    }

    /**
     * Equality and hash use only the handle, so two instances made with the same number are
     * interchangeable.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof EGLContextImpl && ((EGLContextImpl) other).handle == handle;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(handle);
    }
}
