/*
 * Runs a GLSurfaceView's renderer on a real background thread in a JVM test, tying its calls to a
 * surface handed out from the view's layout. setRenderer creates the thread. Attaching registers a
 * layout listener whose giveSurface sends surfaceCreated and surfaceChanged through the holder's
 * callbacks, which include the view itself, so they reach the overrides here. Those overrides set
 * ready and replay events queued while no surface existed. requestRender and queueEvent reach the
 * thread only while ready. Detaching clears the size and shuts the thread down after its work, so
 * a later attach starts a new thread and gets a fresh surfaceCreated.
 */
package com.sollanor.fuport.decorate;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The device's GL thread behind GLSurfaceView, as a Robolectric shadow (the JVM host has no EGL): a
 * thread of the view's own, started with its renderer, calls it once the view's surface is created
 * (created, changed, a frame for each render request, queued events). Until then, as on a device
 * without a surface, nothing is drawn. As the device's window system does, the view gets its surface
 * once it is attached and laid out, and a change at each new size. Detached, the view waits for its
 * GL thread to end, as GLSurfaceView does, and a new one starts when it is attached again.
 */
@Implements(GLSurfaceView.class)
public class ShadowSurfaceGLView extends ShadowGLSurfaceView {
    /**
     * Each view has one thread, so the renderer's calls run in the order they were submitted.
     */
    private ExecutorService glThread;
    /**
     * Holds events submitted before the first surface. They are replayed after onSurfaceCreated,
     * so they never run ahead of it.
     */
    private final List<Runnable> queued = new ArrayList<>();
    private GLSurfaceView.Renderer renderer;
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    /**
     * Volatile so a change made on one thread is seen by the others without a lock.
     */
    private volatile boolean ready;
    @RealObject
    private GLSurfaceView view;
    private final ViewTreeObserver.OnGlobalLayoutListener sized = this::giveSurface;
    /**
     * Last size handed out. Zero means no surface has been given since the last attach.
     */
    private int width;
    private int height;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        startGlThread();
    }

    private void startGlThread() {
        glThread = Executors.newSingleThreadExecutor(run -> {
            Thread thread = new Thread(run, "GLThread");
            thread.setDaemon(true); // a page never closed doesn't hold the JVM
            return thread;
        });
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
        // Without a surface the request is dropped rather than queued.
        if (ready) {
            glThread.execute(() -> renderer.onDrawFrame(null));
        }
    }

    @Implementation
    protected void queueEvent(Runnable event) {
        if (ready) {
            glThread.execute(event);
        } else {
            queued.add(event);
        }
    }

    @Implementation
    protected void surfaceCreated(SurfaceHolder holder) {
        ready = true;
        // onSurfaceCreated is submitted before the replayed events, and the single thread keeps
        // that order.
        glThread.execute(() -> renderer.onSurfaceCreated(null, null));
        for (Runnable event : queued) {
            glThread.execute(event);
        }
        queued.clear();
    }

    @Implementation
    protected void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        glThread.execute(() -> renderer.onSurfaceChanged(null, w, h));
        // A new size is followed by one frame drawn at that size.
        requestRender();
    }

    @Implementation
    protected void surfaceDestroyed(SurfaceHolder holder) {
        ready = false;
    }

    @Implementation
    protected void onAttachedToWindow() {
        // The first attach reuses the thread made by setRenderer; only a thread shut down by a
        // detach is replaced.
        if (glThread != null && glThread.isShutdown()) {
            startGlThread();
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(sized);
    }

    @Implementation
    protected void onDetachedFromWindow() {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(sized);
        ready = false;
        // Resetting the size to zero makes the next layout after a reattach send surfaceCreated
        // again.
        width = 0;
        height = 0;
        if (glThread != null) {
            glThread.shutdown();
            try {
                // Blocks the detaching thread, for up to a minute, until work already submitted to
                // the renderer has finished.
                glThread.awaitTermination(1, TimeUnit.MINUTES);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void giveSurface() {
        // Acts only for a non-zero size that differs from the last one. A first 1080x1920 layout
        // sends created and changed, a later 1080x1600 sends only changed, and a repeated
        // 1080x1600 sends nothing.
        if (view.getWidth() > 0 && view.getHeight() > 0 && (view.getWidth() != width || view.getHeight() != height)) {
            ShadowSurfaceView.FakeSurfaceHolder holder = getFakeSurfaceHolder();
            // Iterates over a copy so a callback that adds or removes callbacks does not disturb
            // the loop.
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
