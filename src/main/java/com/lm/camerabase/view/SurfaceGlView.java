/*
 * Wraps the caller's renderer in one that tells the swap listener, before each draw after the
 * first, that the previous frame is done. The flag resets whenever a surface is created, so the
 * first draw on a new surface reports nothing.
 */
package com.lm.camerabase.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.View;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GlView on a GLSurfaceView. A frame has been swapped onto the screen once the next one starts, so
 * the swap listener is told then.
 */
public class SurfaceGlView extends GLSurfaceView implements GlView {
    /**
     * Volatile because it is set from the caller's thread and read on the GL thread in
     * onDrawFrame.
     */
    private volatile OnSwapListener swapListener;
    private GlViewListener glViewListener;

    public SurfaceGlView(Context context) {
        super(context);
    }

    @Override
    public void initEglConfig() {
        // GLSurfaceView requires the config chooser to be set before setRenderer, so initEglConfig
        // must run first.
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
    }

    @Override
    public void setRenderer(final Renderer renderer) {
        super.setRenderer(new Renderer() {
            private boolean drawn;

            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                drawn = false;
                renderer.onSurfaceCreated(gl, config);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                renderer.onSurfaceChanged(gl, width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                // Read once into a local so the null check and the call see the same listener.
                // Trace: frames 1, 2 and 3 call it at the start of 2 and 3, releasing 1 and 2;
                // frame 3 waits for the next draw.
                OnSwapListener listener = swapListener;
                if (drawn && listener != null) {
                    listener.onFrameReleased();
                }
                renderer.onDrawFrame(gl);
                drawn = true;
            }
        });
    }

    @Override
    public void setOnSwapListener(OnSwapListener listener) {
        swapListener = listener;
    }

    @Override
    public void setGlViewListener(GlViewListener listener) {
        glViewListener = listener;
    }

    @Override
    public void setFixedSize(int width, int height) {
        getHolder().setFixedSize(width, height);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (glViewListener != null) {
            glViewListener.releaseView();
        }
        super.onDetachedFromWindow();
    }
}
