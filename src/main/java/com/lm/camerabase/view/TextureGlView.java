/*
 * Runs a private HandlerThread as the GL thread: every EGL call, renderer callback and draw is a
 * message posted to glHandler, so they run one at a time in posting order.
 * onSurfaceTextureAvailable makes the EGL surface current and starts drawing, size changes resize
 * the renderer, and destruction posts releaseSurface. Continuous mode keeps one draw in flight by
 * re-posting after each swap; when-dirty mode draws once per batch of requestRender calls.
 */
package com.lm.camerabase.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.TextureView;
import android.view.View;

/**
 * GlView on a TextureView: its own GL thread draws into the view's SurfaceTexture through EGL14,
 * and the swap listener is told right after each swap.
 */
public class TextureGlView extends TextureView implements GlView, TextureView.SurfaceTextureListener {
    private final Handler glHandler;
    private GLSurfaceView.Renderer renderer;
    /**
     * Volatile, like renderMode, because the UI thread sets it and the GL thread reads it.
     */
    private volatile OnSwapListener swapListener;
    private GlViewListener glViewListener;
    private int clientVersion = 2;
    private volatile int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    /**
     * Touched only on the GL thread, by scheduleDraw and draw, so it needs no lock.
     */
    private boolean drawPending;

    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface surface = EGL14.EGL_NO_SURFACE;

    public TextureGlView(Context context) {
        super(context);
        HandlerThread thread = new HandlerThread("TextureGlView");
        thread.start();
        glHandler = new Handler(thread.getLooper());
        setSurfaceTextureListener(this);
    }

    @Override
    public void setEGLContextClientVersion(int version) {
        clientVersion = version;
    }

    @Override
    public void initEglConfig() {
        // RGBA8888 without depth is chosen when the surface comes (createSurface).
    }

    @Override
    public void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void setRenderMode(int mode) {
        // Switching to continuous starts the loop; switching to when-dirty stops it at the next
        // draw, which reads renderMode after swapping.
        renderMode = mode;
        if (mode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
            requestRender();
        }
    }

    @Override
    public void requestRender() {
        // Posted rather than run here, so drawPending is only ever touched on the GL thread.
        glHandler.post(this::scheduleDraw);
    }

    @Override
    public void queueEvent(Runnable runnable) {
        glHandler.post(runnable);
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
        SurfaceTexture texture = getSurfaceTexture();
        if (texture != null) {
            texture.setDefaultBufferSize(width, height);
        }
    }

    /** The GL thread stops with the surface (onSurfaceTextureDestroyed), so there is nothing to pause. */
    @Override
    public void onPause() {
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture texture, final int width, final int height) {
        glHandler.post(() -> {
            createSurface(texture);
            if (renderer != null) {
                // The renderer receives null for gl and config, so it has to use the GLES20
                // statics rather than these arguments.
                renderer.onSurfaceCreated(null, null);
                renderer.onSurfaceChanged(null, width, height);
            }
            scheduleDraw();
        });
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, final int width, final int height) {
        glHandler.post(() -> {
            // A size change before the surface exists is skipped; onSurfaceTextureAvailable passes
            // its own size later.
            if (renderer != null && surface != EGL14.EGL_NO_SURFACE) {
                renderer.onSurfaceChanged(null, width, height);
            }
            scheduleDraw();
        });
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        glHandler.post(this::releaseSurface);
        // Returning true lets TextureView release the SurfaceTexture itself; the EGL surface is
        // torn down later on the GL thread, after any messages already queued.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    @Override
    protected void onDetachedFromWindow() {
        if (glViewListener != null) {
            glViewListener.releaseView();
        }
        super.onDetachedFromWindow();
    }

    /** On the GL thread: one draw for any number of requests made before it runs. */
    private void scheduleDraw() {
        // Example: three requestRender calls before the posted draw runs set drawPending once; the
        // other two find it true, and one frame is drawn.
        if (!drawPending) {
            drawPending = true;
            glHandler.post(this::draw);
        }
    }

    private void draw() {
        // Cleared before drawing, so a request made during onDrawFrame schedules one more frame.
        drawPending = false;
        // Before the surface exists or after releaseSurface, draws are dropped, and in continuous
        // mode the loop stops here until the next available or size-change callback schedules
        // another.
        if (renderer == null || surface == EGL14.EGL_NO_SURFACE) {
            return;
        }
        renderer.onDrawFrame(null);
        EGL14.eglSwapBuffers(display, surface);
        OnSwapListener listener = swapListener;
        if (listener != null) {
            listener.onFrameReleased();
        }
        if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
            scheduleDraw();
        }
    }

    private void createSurface(SurfaceTexture texture) {
        if (display == EGL14.EGL_NO_DISPLAY) {
            display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            EGL14.eglInitialize(display, version, 0, version, 1);
        }
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, clientVersion >= 3 ? 0x40 : EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0);
        // The context is made once and reused on every later surface, so textures and programs
        // outlive a surface being destroyed and recreated.
        if (context == EGL14.EGL_NO_CONTEXT) {
            int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, clientVersion, EGL14.EGL_NONE};
            context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
        }
        surface = EGL14.eglCreateWindowSurface(display, configs[0], texture, new int[]{EGL14.EGL_NONE}, 0);
        // Makes the new surface and the kept context current on this thread, where every later GL
        // call runs.
        EGL14.eglMakeCurrent(display, surface, surface, context);
    }

    private void releaseSurface() {
        if (surface != EGL14.EGL_NO_SURFACE) {
            // The context is unbound before the surface is destroyed; context and display stay for
            // the next createSurface.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            surface = EGL14.EGL_NO_SURFACE;
        }
    }
}
