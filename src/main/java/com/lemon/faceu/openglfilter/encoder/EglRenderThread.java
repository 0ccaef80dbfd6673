/*
 * Runs an OpenGL ES 2 render loop on its own EGL display, context and window surface, and leaves
 * the drawing itself to subclasses. run() first builds the EGL state and calls setupGl(). It then
 * repeats drawFrame() while mRunning is true, swapping buffers only for frames reported as drawn
 * and sleeping out the rest of each frame interval. Finally it calls releaseGl() before tearing
 * the EGL objects down. stop() only clears the flag, so the loop ends after the current pass.
 */
package com.lemon.faceu.openglfilter.encoder;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLUtils;
import android.view.Surface;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

abstract public class EglRenderThread implements Runnable {
    /**
     * Kept as Object because the constructor accepts either a SurfaceTexture or a Surface, and it
     * is passed unchanged to eglCreateWindowSurface.
     */
    protected final Object surface;
    /**
     * Target length of one loop pass in milliseconds; with 32, a frame that takes 10 ms is
     * followed by a 22 ms sleep.
     */
    protected final int frameIntervalMillis;
    /**
     * Loop condition, checked before each frame; stop() and finalize() set it to false.
     */
    public boolean mRunning;
    private long lastRunTime = 0;

    EGLContext eglContext;
    EGL10 egl;
    EGLDisplay eglDisplay;
    EGLSurface eglSurface;

    public EglRenderThread(Object surface, int frameIntervalMillis) {
        // Only these two types pass this check; anything else, null included, throws.
        if (surface instanceof SurfaceTexture || surface instanceof Surface) {
            this.surface = surface;
            this.frameIntervalMillis = frameIntervalMillis;
        } else {
            throw new RuntimeException("surface is not SurfaceTexture or Surface");
        }
    }

    @Override
    public void run() {
        try {
            egl = (EGL10) EGLContext.getEGL();
            eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

            int[] version = new int[2];
            egl.eglInitialize(eglDisplay, version);

            int[] configsCount = new int[1];
            EGLConfig[] configs = new EGLConfig[1];
            // Asks for an RGBA 8-8-8-8 config usable with OpenGL ES 2 and with no depth or stencil
            // buffer; EGL_NONE ends the attribute list.
            int[] configSpec = {
                    EGL10.EGL_RENDERABLE_TYPE,
                    EGL14.EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_RED_SIZE,
                    8,
                    EGL10.EGL_GREEN_SIZE,
                    8,
                    EGL10.EGL_BLUE_SIZE,
                    8,
                    EGL10.EGL_ALPHA_SIZE,
                    8,
                    EGL10.EGL_DEPTH_SIZE,
                    0,
                    EGL10.EGL_STENCIL_SIZE,
                    0,
                    EGL10.EGL_NONE
            };

            EGLConfig eglConfig = null;
            if (!egl.eglChooseConfig(eglDisplay, configSpec, configs, 1, configsCount)) {
                throw new IllegalArgumentException("Failed to choose config: " + GLUtils.getEGLErrorString(egl.eglGetError()));
            } else if (configsCount[0] > 0) {
                eglConfig = configs[0];
            }

            // Requests a version 2 client context, so the subclasses' GLES20 calls have a matching
            // context.
            int[] contextSpec = {
                    EGL14.EGL_CONTEXT_CLIENT_VERSION,
                    2,
                    EGL14.EGL_NONE
            };

            eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, contextSpec);
            eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, surface, null);

            if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
                throw new RuntimeException("GL Error: " + GLUtils.getEGLErrorString(egl.eglGetError()));
            }

            // Binding the context to this thread must happen before setupGl(), because GL calls
            // act on the current context.
            if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
                throw new RuntimeException("GL Make current error: " + GLUtils.getEGLErrorString(egl.eglGetError()));
            }

            setupGl();
        } catch (Exception e) {
            // Any failure while building the EGL state or inside setupGl() ends run() at once,
            // without drawing or releasing anything.
            return;
        }

        while (mRunning) {
            long beginTime = System.currentTimeMillis();
            // Buffers are swapped only when drawFrame() reports a new frame, so an idle pass
            // leaves the shown image unchanged.
            if (drawFrame()) {
                egl.eglSwapBuffers(eglDisplay, eglSurface);
            }
            // Time left in this interval; if drawing overran the interval, the value is zero or
            // negative and the next pass starts at once.
            long waitTime = beginTime + frameIntervalMillis - System.currentTimeMillis();
            if (waitTime > 0) {
                try {
                    Thread.sleep(waitTime);
                } catch (InterruptedException e) {
                }
            }
        }

        try {
            // Subclass GL resources are freed while the context is still current; the context is
            // then unbound, the surface and context are destroyed and the display is terminated,
            // and errors here are ignored.
            releaseGl();
            egl.eglMakeCurrent(eglDisplay, egl.EGL_NO_SURFACE, egl.EGL_NO_SURFACE, egl.EGL_NO_CONTEXT);
            egl.eglDestroySurface(eglDisplay, eglSurface);
            egl.eglDestroyContext(eglDisplay, eglContext);
            egl.eglTerminate(eglDisplay);
        } catch (Exception e) {
        }
    }

    /**
     * stop the rendering thread
     */
    public void stop() {
        // The render thread sees this at its next loop check, so a frame already in progress still
        // finishes and teardown runs on that thread.
        mRunning = false;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        mRunning = false;
    }

    /**
     * draw frame.
     *
     * @return true if frame draw
     */
    protected abstract boolean drawFrame();

    /**
     * Called once on the render thread, after the context is current and before the first
     * drawFrame().
     */
    protected abstract void setupGl();

    /**
     * Called on the render thread after the loop ends, while the context is still current.
     */
    protected abstract void releaseGl();
}
