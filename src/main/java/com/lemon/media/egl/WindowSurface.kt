/*
 * Creates the EGL surface once, at construction, and passes that same handle to the core for
 * make-current, buffer swaps and presentation timestamps. With a null core every call does nothing
 * and swapBuffers returns false.
 */
package com.lemon.media.egl

import android.view.Surface

/** An EGL window surface on surface; releaseSurface: release the Surface with it. */
class WindowSurface(private val eglCore: EglCore?, private var surface: Surface?, private val releaseSurface: Boolean) {
    private var eglSurface = surface?.let { eglCore?.createWindowSurface(it) }

    fun makeCurrent() {
        eglCore?.makeCurrent(eglSurface)
    }

    fun swapBuffers(): Boolean = eglCore?.swapBuffers(eglSurface) ?: false

    fun setPresentationTime(nsecs: Long) {
        eglCore?.setPresentationTime(eglSurface, nsecs)
    }

    fun release() {
        eglCore?.releaseSurface(eglSurface)
        // After release the handle is null, so any later call hands null to the core.
        eglSurface = null
        if (releaseSurface) surface?.release()
        surface = null
    }
}
