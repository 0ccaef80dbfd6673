/*
 * Same sequence as the EGL10 core through android.opengl.EGL14, whose calls take array offsets.
 * Surfaces are handed out as Object and cast back to android.opengl.EGLSurface, so a surface from
 * the EGL10 core throws ClassCastException here.
 */
package com.lm.camerabase.egl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

/**
 * EglCore on android.opengl.EGL14; the context shares textures with sharedContext when not null.
 */
public final class Egl14Core extends EglCore {
    private EGLDisplay display;
    private EGLConfig config;
    private EGLContext context;

    public Egl14Core(EGLContext sharedContext) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // The offsets put the major version in version[0] and the minor in version[1].
        EGL14.eglInitialize(display, version, 0, version, 1);
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // count receives how many configs matched; at most one is returned, into configs[0].
        EGL14.eglChooseConfig(display, new int[]{EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE}, 0, configs, 0, 1, count, 0);
        config = configs[0];
        // A null sharedContext maps to EGL_NO_CONTEXT, giving a context that shares no objects.
        context = EGL14.eglCreateContext(display, config,
                sharedContext == null ? EGL14.EGL_NO_CONTEXT : sharedContext,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
    }

    @Override
    public Object createOffscreenSurface(int width, int height) {
        return EGL14.eglCreatePbufferSurface(display, config,
                new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
    }

    @Override
    public void makeCurrent(Object surface) {
        EGL14.eglMakeCurrent(display, (EGLSurface) surface, (EGLSurface) surface, context);
    }

    @Override
    public void destroySurface(Object surface) {
        EGL14.eglDestroySurface(display, (EGLSurface) surface);
    }


    @Override
    public void release() {
        // Unbinds before destroying, because EGL defers freeing a current context; terminating the
        // display comes last.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroyContext(display, context);
        EGL14.eglTerminate(display);
    }
}
