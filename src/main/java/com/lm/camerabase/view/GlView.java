/*
 * Lets the camera code drive a GLSurfaceView or a TextureView through the same calls.
 * GLSurfaceView needs the client version and EGL config set before setRenderer, so setup runs in
 * that order. Renderer callbacks, queued events and swap notices all run on the view's GL thread.
 */
package com.lm.camerabase.view;

import android.opengl.GLSurfaceView;
import android.view.View;

/**
 * A view that shows what a GL renderer draws, on its own GL thread (SurfaceGlView, TextureGlView).
 */
public interface GlView {
    void setEGLContextClientVersion(int version);

    /** Chooses an RGBA8888 surface without depth or stencil. */
    void initEglConfig();

    void setRenderer(GLSurfaceView.Renderer renderer);

    /** GLSurfaceView.RENDERMODE_WHEN_DIRTY (0) or RENDERMODE_CONTINUOUSLY (1). */
    void setRenderMode(int mode);

    void requestRender();

    void queueEvent(Runnable runnable);

    /** Told after each frame drawn has been swapped onto the screen. */
    void setOnSwapListener(OnSwapListener listener);

    void setGlViewListener(GlViewListener listener);

    void setFixedSize(int width, int height);

    void onPause();

    View getView();
}
