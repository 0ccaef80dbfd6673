/*
 * Wires the camera pipeline together. The constructor rejects devices below OpenGL ES 2.0, picks
 * an image provider, and builds a DisplayRender target and a GLSurfaceRender that share the
 * provider, the target and the ToggleState settings. attachGlView must run before the
 * view-dependent methods do anything: it installs the renderer on the GlView, hands the target an
 * adapter over the view, and on the first global layout caps the surface buffer size. Recording,
 * filters and clearing are not applied here. They are queued as commands, or set as a flag, on the
 * renderer, which applies them during its next draw on the GL thread.
 */
package com.lm.fucamera.display;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.view.ViewTreeObserver;

import com.lm.camerabase.config.ToggleState;
import com.lm.camerabase.utils.Logger;
import com.lm.camerabase.view.GlView;
import com.lm.camerabase.view.OnSwapListener;
import com.lm.fucamera.camera.CameraController;
import com.lm.fucamera.session.PreviewController;
import com.lm.fucamera.filter.FilterEffect;
import com.lm.fucamera.record.RecordControl;
import com.lm.fucamera.render.FrameRender;
import com.lm.fucamera.render.TransformFrameRender;

public final class FuCameraCore {
    /** 渲染Surface */
    protected final GLSurfaceRender renderer;
    /** GL View */
    protected GlView glSurfaceView;
    /** 底层数据提供者 */
    protected IImageProvider imageProvider;
    /**
     * The DisplayRender shared with the renderer; it receives the frame render and the view
     * adapter.
     */
    protected final FrameRenderTarget<Renderer> renderTarget;
    /** 滤镜引擎 */
    protected PreviewController filterEngine;
    /** 最大宽度 */
    protected int maxWidth = 720;
    /** 最大高度 */
    protected int maxHeight = 1280;
    /** 全局设置 */
    protected ToggleState settings = new ToggleState();
    /** 为true且surface view的宽高在最大尺寸范围内时，不设置固定尺寸 */
    public boolean keepAspect = true;

    /**
     * Package-private and built by FuGLView. Throws IllegalStateException when reqGlEsVersion is
     * below 0x20000; that field keeps the major ES version in its high 16 bits.
     */
    FuCameraCore(Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final boolean gl2 =
                activityManager.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
        if (!gl2) {
            throw new IllegalStateException("OpenGL ES 2.0 is not supported on this phone.");
        }
        // SurfaceTextureImageProvider is used when CameraController.sDebugLog is set,
        // CameraV1NV21ImageProvider otherwise.
        if (CameraController.sDebugLog) {
            imageProvider = new SurfaceTextureImageProvider();
        } else {
            imageProvider = new CameraV1NV21ImageProvider();
        }
        renderTarget = new DisplayRender();
        renderer = new GLSurfaceRender(imageProvider, renderTarget, settings);
        // At 0x30000 or above (ES 3.0), the renderer's capture path may set saveToGallery,
        // provided CameraConfig.forceGles2 is off.
        renderer.supportsGl3 = (activityManager.getDeviceConfigurationInfo().reqGlEsVersion >= 0x30000);
        // Default frame render until setFrameRender replaces it.
        renderTarget.setFrameRender(new TransformFrameRender());

        Logger.i("FuCamera_BuildConfig",
                "**************************FuCamera BuildConfig begin**************************\n" +
                        "camerabase:\n" +
                        "[branch      ] feature/faceu_5.3.3.0\n" +
                        "[revision    ] 966\n" +
                        "[commitId    ] 668054b054dacdb5986970b6369e137ee82b2938\n" +
                        "[time        ] 2019/10/24 20:25:39.871\n" +
                        "[versionName ] 5.1.5.12\n\n" +
                        "fucv:\n" +
                        "[branch      ] feature/faceu_5.3.3.0\n" +
                        "[revision    ] 966\n" +
                        "[commitId    ] 668054b054dacdb5986970b6369e137ee82b2938\n" +
                        "[time        ] 2019/10/24 20:25:39.917\n" +
                        "[versionName ] 5.1.5.12\n\n" +
                        "cvlib:\n" +
                        "[branch      ] feature/faceu_5.3.3\n" +
                        "[revision    ] 278\n" +
                        "[commitId    ] e9ff69e98e740fb6b2a87fb20a5f99d9de679d4b\n" +
                        "[time        ] 2019/10/24 17:03:50.044\n" +
                        "[versionName ] 5.3.3.66\n\n" +
                        "fucamera:\n" +
                        "[branch      ] feature/faceu_5.3.3.0\n" +
                        "[revision    ] 966\n" +
                        "[commitId    ] 668054b054dacdb5986970b6369e137ee82b2938\n" +
                        "[time        ] 2019/10/24 20:25:39.826\n" +
                        "[versionName ] 5.1.5.12\n" +
                        "**************************FuCamera BuildConfig end**************************\n");
    }

    /**
     * Creates one PreviewController over the renderer on the first call and returns that same
     * instance afterwards.
     */
    public final PreviewController getFilterEngine() {
        if (filterEngine == null) {
            filterEngine = new PreviewController(renderer);
        }
        return filterEngine;
    }

    /**
     * 设置事件监听
     */
    public final void setEventListener(SurfaceEventListener listener) {
        // The renderer calls this listener on surface creation, on record start and stop, and
        // after GL release.
        renderer.listener = listener;
    }

    /**
     * 绑定GL View并开始渲染
     *
     * @param glView GLView
     */
    public final void attachGlView(final GlView glView) {
        // Stores the view used by the size and render-request methods, then configures it for an
        // ES 2 context before installing the renderer.
        glSurfaceView = glView;
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.initEglConfig();
        glSurfaceView.setRenderer(renderer);
        // Frames are drawn only when requestRender is called; the call below draws the first one.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        glSurfaceView.requestRender();

        // Adapter that exposes the GlView to the render target as a Renderer, so the target
        // can request frames and queue GL work.
        Renderer surface = new Renderer() {
            @Override
            public final void requestRender() {
                glSurfaceView.requestRender();
            }

            @Override
            public final void queueEvent(Runnable runnable) {
                glSurfaceView.queueEvent(runnable);
            }

            @Override
            public final void setMode(int mode) {
                glSurfaceView.setRenderMode(mode);
            }

            @Override
            public final void setOnSwapListener(OnSwapListener listener) {
                glView.setOnSwapListener(listener);
            }
        };
        // The renderer becomes the swap listener, so its onFrameReleased can release the frame
        // session it just drew.
        surface.setOnSwapListener(renderer);
        renderTarget.attachSurface(surface);
        // Waits for the first layout, when the view's width and height are known, before applying
        // the size cap.
        glSurfaceView.getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewLayoutListener());
    }

    /**
     * Hands the provider the capture flags (the camera page's high-quality choice).
     */
    public final void attachGlView(DefaultFlags flags) {
        // Only forwards the flags to the image provider; the view is not touched.
        imageProvider.setFlags(flags);
    }

    /**
     * 设置最大宽高尺寸
     *
     * @param maxWidth  max width
     * @param maxHeight max height
     */
    public void setMaxSize(int maxWidth, int maxHeight) {
        // Non-positive sizes are ignored, and the previous bounds stay in place.
        if (maxWidth <= 0 || maxHeight <= 0) {
            return;
        }
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        // Applies at once if a view is attached; otherwise the layout listener applies it after
        // attachGlView.
        updateSurfaceSize();
    }

    /**
     * Fits the view's aspect ratio inside maxWidth x maxHeight and sets the result as the fixed
     * buffer size. Example with the 720x1280 defaults: a 1080x1920 view has scale 0.5625, equal to
     * scaleMax, so the buffer is 720x1280. A 1080x2340 view has scale about 0.4615 < 0.5625, so
     * width becomes (int)(1280*0.4615)=590 and the buffer is 590x1280.
     */
    public final void updateSurfaceSize() {
        if (glSurfaceView == null) return;
        int width = glSurfaceView.getView().getWidth();
        int height = glSurfaceView.getView().getHeight();
        // With keepAspect set, a view already inside both bounds keeps its own size, and no fixed
        // size is set.
        if (keepAspect && width <= maxWidth && height <= maxHeight) return;
        // A view with zero size falls back to the bounds, so the ratio below never divides by
        // zero.
        if (width <= 0) width = maxWidth;
        if (height <= 0) height = maxHeight;
        float scale = width * 1.0f / height;
        float scaleMax = maxWidth * 1.0f / maxHeight;

        int maxWidthValue = maxWidth;
        int maxHeightValue = maxHeight;
        // If the view is wider than the bounds' ratio, it keeps full width and its height is
        // scaled down. If it is narrower, it keeps full height and its width is scaled down. If
        // the ratios are equal, both bounds are used.
        if (scale > scaleMax) {
            maxHeightValue = (int) (maxWidth / scale);
        } else if (scale < scaleMax) {
            maxWidthValue = (int) (maxHeight * scale);
        }
        glSurfaceView.setFixedSize(maxWidthValue, maxHeightValue);
    }

    /**
     * 开始录制视频
     */
    public final void startRecord(final RecordControl control) {
        // Queued rather than run here: the renderer applies it on its next draw, and a newer start
        // replaces one still pending.
        renderer.queueCommand(GLSurfaceRender.COMMAND_START_RECORD, control);
    }

    /**
     * 停止录制视频
     */
    public final void stopRecord() {
        // queueCommand skips the draw request for stop, so the stop takes effect on the next frame
        // drawn for any other reason.
        renderer.queueCommand(GLSurfaceRender.COMMAND_STOP_RECORD, null);
    }

    public final void setDetectFlags(String s) {
        if (imageProvider != null) {
            imageProvider.applyConfig(s);
        }
    }

    public final Point getSurfaceSize() {
        return renderTarget.getSurfaceSize();
    }

    public final void setMaxFaceCount(int maxFaceCount) {
        imageProvider.setMaxFaceCount(maxFaceCount);
    }

    /**
     * The recorder set here receives every preview frame until stopRecord.
     */
    public final void setImageFilter(RecordControl filter) {
        // Installs the control as a recording processor, through the same queued command as
        // startRecord.
        startRecord(filter);
    }

    public final void requestRender() {
        if (glSurfaceView != null) {
            glSurfaceView.requestRender();
        }
    }

    public final void setFrameRender(FrameRender frameRender) {
        renderTarget.setFrameRender(frameRender);
        // Asks for a redraw, so the new frame render shows without waiting for another render
        // request.
        requestRender();
    }

    public final void setOrientation(int orientation) {
        renderTarget.setOrientation(orientation);
    }

    /**
     * Releases the provider at once and the GL resources on the GL thread; the renderer does
     * nothing if no surface was ever created.
     */
    public void uninit() {
        Logger.i("FuImageCore", "uninit all, surfaceView: " + glSurfaceView);
        if (renderer != null) {
            renderer.release();
        }
    }

    /**
     * 清空当前渲染的 Processor
     */
    public final void clearPendingTasks() {
        // Only sets the flag; the renderer trims or drops its processor chain on the next draw
        // that has a valid frame.
        GLSurfaceRender renderer = this.renderer;
        Logger.i("GLSurfaceRender", "clear.");
        renderer.clearPending = true;
    }

    /**
     * 应用一个滤镜特效
     *
     * @param filter 滤镜特效
     */
    public final void applyFilter(FilterEffect filter) {
        // On the GL thread, this creates or updates a FilterProcessor at the chain head and
        // updates the provider's crop rect.
        renderer.queueCommand(GLSurfaceRender.COMMAND_FILTER, filter);
    }

    final class ViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public final void onGlobalLayout() {
            // One-shot: removed on its first call, so later layouts do not reapply the size.
            glSurfaceView.getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
            updateSurfaceSize();
        }
    }

    /**
     * The same instance the renderer holds, so changes here affect later captures.
     */
    public final ToggleState getSettings() {
        return settings;
    }
}
