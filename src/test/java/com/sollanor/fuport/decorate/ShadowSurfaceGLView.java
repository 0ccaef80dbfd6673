package com.sollanor.fuport.decorate;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The device's GL thread behind GLSurfaceView, as a Robolectric shadow (the JVM host has no EGL): once
 * the view's surface is created, its renderer is called on the main looper, as the GL thread would
 * call it (created, changed, a frame for each render request, queued events). Until then, as on a
 * device without a surface, nothing is drawn. As the device's window system does, the view gets its
 * surface once it is attached and laid out, and a change at each new size.
 */
@Implements(GLSurfaceView.class)
public class ShadowSurfaceGLView extends ShadowGLSurfaceView {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Runnable> queued = new ArrayList<>();
    private GLSurfaceView.Renderer renderer;
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private boolean ready;
    @RealObject
    private GLSurfaceView view;
    private final ViewTreeObserver.OnGlobalLayoutListener sized = this::giveSurface;
    private int width;
    private int height;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    @Implementation
    protected int getRenderMode() {
        return renderMode;
    }

    @Implementation
    protected void requestRender() {
        if (ready) {
            main.post(() -> renderer.onDrawFrame(null));
        }
    }

    @Implementation
    protected void queueEvent(Runnable event) {
        if (ready) {
            main.post(event);
        } else {
            queued.add(event);
        }
    }

    @Implementation
    protected void surfaceCreated(SurfaceHolder holder) {
        ready = true;
        main.post(() -> renderer.onSurfaceCreated(null, null));
        for (Runnable event : queued) {
            main.post(event);
        }
        queued.clear();
    }

    @Implementation
    protected void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        main.post(() -> renderer.onSurfaceChanged(null, w, h));
        requestRender();
    }

    @Implementation
    protected void surfaceDestroyed(SurfaceHolder holder) {
        ready = false;
    }

    @Implementation
    protected void onAttachedToWindow() {
        view.getViewTreeObserver().addOnGlobalLayoutListener(sized);
    }

    @Implementation
    protected void onDetachedFromWindow() {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(sized);
    }

    private void giveSurface() {
        if (view.getWidth() > 0 && view.getHeight() > 0 && (view.getWidth() != width || view.getHeight() != height)) {
            ShadowSurfaceView.FakeSurfaceHolder holder = getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                if (width == 0) {
                    callback.surfaceCreated(holder);
                }
                callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
            }
            width = view.getWidth();
            height = view.getHeight();
        }
    }
}
