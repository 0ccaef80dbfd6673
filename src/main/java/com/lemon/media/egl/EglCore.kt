/*
 * Sets up EGL in the constructor: it gets and initializes the default display, tries a GLES3
 * context when flags ask for one, and tries GLES2 if that fails. The surface methods all use the
 * same display, config and context. release tears them down and leaves the no-display and
 * no-context values behind.
 */
package com.lemon.media.egl

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface

/**
 * One EGL display, config and context. flags: 2 asks for GLES2, 3 for GLES3 (falling back to 2);
 * the context shares objects with sharedContext when one is given.
 */
class EglCore(sharedContext: EGLContext?, flags: Int) {
    var display: EGLDisplay? = EGL14.EGL_NO_DISPLAY
        private set
    var context: EGLContext? = EGL14.EGL_NO_CONTEXT
        private set
    var config: EGLConfig? = null
        private set

    init {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        val version = IntArray(2)
        EGL14.eglInitialize(display, version, 0, version, 1)
        val share = sharedContext ?: EGL14.EGL_NO_CONTEXT
        if (flags >= 3) createContext(3, share)
        // A failed GLES3 attempt leaves context at EGL_NO_CONTEXT, either because config selection
        // returned early or because eglCreateContext failed, so GLES2 is tried and config is
        // overwritten.
        if (context == null || context == EGL14.EGL_NO_CONTEXT) createContext(2, share)
    }

    private fun createContext(glVersion: Int, share: EGLContext?) {
        val renderable = if (glVersion >= 3) EGLExt.EGL_OPENGL_ES3_BIT_KHR else EGL14.EGL_OPENGL_ES2_BIT
        val attribs = intArrayOf(
            EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, renderable, EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE
        )
        val configs = arrayOfNulls<EGLConfig>(1)
        val count = IntArray(1)
        if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0)) return
        config = configs[0]
        context = EGL14.eglCreateContext(display, config, share,
            intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, glVersion, EGL14.EGL_NONE), 0)
    }

    fun createWindowSurface(surface: Any): EGLSurface? =
        EGL14.eglCreateWindowSurface(display, config, surface, intArrayOf(EGL14.EGL_NONE), 0)

    fun makeCurrent(surface: EGLSurface?) {
        EGL14.eglMakeCurrent(display, surface, surface, context)
    }

    fun swapBuffers(surface: EGLSurface?): Boolean = EGL14.eglSwapBuffers(display, surface)

    fun setPresentationTime(surface: EGLSurface?, nsecs: Long) {
        // nsecs stamps the frame that the next swapBuffers sends, so this call has to come before
        // that swap.
        EGLExt.eglPresentationTimeANDROID(display, surface, nsecs)
    }

    fun releaseSurface(surface: EGLSurface?) {
        EGL14.eglDestroySurface(display, surface)
    }

    fun release() {
        // The context is made non-current before it is destroyed. A second release finds
        // EGL_NO_DISPLAY and only resets the fields.
        if (display != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
            EGL14.eglDestroyContext(display, context)
            EGL14.eglReleaseThread()
            EGL14.eglTerminate(display)
        }
        display = EGL14.EGL_NO_DISPLAY
        context = EGL14.EGL_NO_CONTEXT
        config = null
    }

    private companion object {
        const val EGL_RECORDABLE_ANDROID = 0x3142
    }
}
