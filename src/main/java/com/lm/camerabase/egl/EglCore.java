/*
 * Subclasses build everything in their constructors; surfaces pass as Object so one API covers
 * both EGL bindings, each casting back to its own type.
 */
package com.lm.camerabase.egl;

/**
 * An EGL display and GLES 2 context, with the window-less surfaces the camera thread renders to.
 */
public abstract class EglCore {
    /** A pbuffer surface of the given size, for rendering off screen. */
    public abstract Object createOffscreenSurface(int width, int height);

    public abstract void makeCurrent(Object surface);

    public abstract void destroySurface(Object surface);


    public abstract void release();
}
