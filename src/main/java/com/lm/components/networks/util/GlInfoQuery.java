/*
 * Reads the GL driver strings once and caches them for the process. The first call builds a
 * throwaway EGL display, context and surface, reads the three strings and tears everything down
 * again. Later calls return the same array.
 */
package com.lm.components.networks.util;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

/**
 * GPU 信息：vendor, version and renderer of OpenGL ES, read once from a 1x1 pbuffer context.
 * Where no GL is to be had, each is "".
 */
public final class GlInfoQuery {

    private static String[] glInfo;

    private GlInfoQuery() {
    }

    /**
     * synchronized, so only one thread ever runs the EGL setup; the others wait and then see the
     * cached array.
     */
    public static synchronized String[] queryGlInfo() {
        if (glInfo == null) {
            // Set before the attempt, so a failure still leaves a cached result and the query is
            // never retried.
            glInfo = new String[]{"", "", ""};
            try {
                EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
                int[] version = new int[2];
                // The major version goes to index 0 and the minor version to index 1 of the same
                // array.
                EGL14.eglInitialize(display, version, 0, version, 1);
                EGLConfig[] configs = new EGLConfig[1];
                int[] count = new int[1];
                EGL14.eglChooseConfig(display, new int[]{EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                        EGL14.EGL_NONE}, 0, configs, 0, 1, count, 0);
                EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                        new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
                EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                        new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
                // glGetString needs a current context; the 1x1 pbuffer exists only so that one can
                // be made current.
                EGL14.eglMakeCurrent(display, surface, surface, context);
                glInfo = new String[]{String.valueOf(GLES20.glGetString(GLES20.GL_VENDOR)),
                        String.valueOf(GLES20.glGetString(GLES20.GL_VERSION)),
                        String.valueOf(GLES20.glGetString(GLES20.GL_RENDERER))};
                // Unbinds the context before destroying it, so neither the context nor the surface
                // is current when they are released.
                EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                EGL14.eglDestroySurface(display, surface);
                EGL14.eglDestroyContext(display, context);
                EGL14.eglTerminate(display);
            } catch (Throwable noGl) {
                // no GL here: keep the empty values
            }
        }
        // The same array object is returned to every caller.
        return glInfo;
    }
}
