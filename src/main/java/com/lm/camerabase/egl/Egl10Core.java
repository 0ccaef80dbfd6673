/*
 * Sets up the default display, an 8-bit RGBA config renderable by GLES 2 and a version-2 context,
 * all in the constructor. Surfaces go out as Object and are cast back to javax EGLSurface in
 * makeCurrent and destroySurface, so a surface from the EGL14 core fails there with
 * ClassCastException.
 */
package com.lm.camerabase.egl;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * EglCore on the older javax EGL10 API, for systems below API 17.
 */
public final class Egl10Core extends EglCore {
    /**
     * EGL10 has no constant for this attribute, hence the local one; the 2 after it in the context
     * attributes asks for GLES 2.
     */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;
    private final EGL10 egl = (EGL10) EGLContext.getEGL();
    private EGLDisplay display;
    private EGLConfig config;
    private EGLContext context;

    public Egl10Core() {
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        // The array receives the major and minor EGL version.
        egl.eglInitialize(display, new int[2]);
        EGLConfig[] configs = new EGLConfig[1];
        // Asks for a single config and takes the first match; with no match configs[0] stays null.
        egl.eglChooseConfig(display, new int[]{EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE}, configs, 1, new int[1]);
        config = configs[0];
        context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT,
                new int[]{EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
    }

    @Override
    public Object createOffscreenSurface(int width, int height) {
        return egl.eglCreatePbufferSurface(display, config,
                new int[]{EGL10.EGL_WIDTH, width, EGL10.EGL_HEIGHT, height, EGL10.EGL_NONE});
    }

    @Override
    public void makeCurrent(Object surface) {
        // One surface serves for both drawing and reading, binding this core's context to the
        // calling thread.
        egl.eglMakeCurrent(display, (EGLSurface) surface, (EGLSurface) surface, context);
    }

    @Override
    public void destroySurface(Object surface) {
        egl.eglDestroySurface(display, (EGLSurface) surface);
    }


    @Override
    public void release() {
        // Unbinds first, because EGL defers freeing a context that is still current; the display
        // is terminated last.
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroyContext(display, context);
        egl.eglTerminate(display);
    }
}
