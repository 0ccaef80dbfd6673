/*
 * Mutable holder for one EGL setup, with display, config, context, surface and GL handle fields
 * that stay null until assigned, plus emptyEglContext, which the constructor presets to
 * EGL10.EGL_NO_CONTEXT.
 */
package com.sollanor.fuport.performance;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

final class EglState {
    EGLContext emptyEglContext;
    EGL10 egl;
    EGLDisplay eglDisplay;
    GL10 gl;
    EGLConfig eglConfig;
    EGLContext eglContext;
    EGLSurface eglSurface;

    EglState(){
        emptyEglContext = EGL10.EGL_NO_CONTEXT;
    }

}
