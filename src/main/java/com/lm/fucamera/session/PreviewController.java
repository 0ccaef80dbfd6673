/*
 * Drives a camera bound to a GLSurfaceRender. The constructor pulls the camera out of the
 * renderer's GpuImageProvider, takePicture opens it and records the reported CameraInfo, and start
 * and resume act on the camera only when the renderer lacks GPU support. queueAction hands capture
 * work to the render target's thread. The previewStarted flag is static, so a successful open by
 * any instance lets start succeed on all of them. After release(false) the renderer and camera
 * fields are null and most methods become no-ops.
 */
package com.lm.fucamera.session;

import android.graphics.Point;

import com.lm.fucamera.camera.CameraBase;
import com.lm.fucamera.camera.CameraController;
import com.lm.fucamera.camera.CameraParameters;
import com.lm.fucamera.capture.CaptureAction;
import com.lm.fucamera.display.GLSurfaceRender;
import com.lm.fucamera.display.GpuImageProvider;
import com.lm.fucamera.display.HandleCaptureRunnable;
import com.lm.fucamera.display.IImageProvider;
import com.lm.fucamera.stats.CaptureStats;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 预览控制类.
 *
 */
public final class PreviewController {

    public interface ResultCallback {
        void onCaptured(CameraInfo info);

        void onCaptureFailed();
    }

    static boolean previewStarted;
    public GLSurfaceRender renderer;
    public CameraController camera;
    /**
     * Created lazily on the first successful open; until then it stays null and getCameraInfo
     * returns null.
     */
    AtomicReference<CameraInfo> pendingResult;

    public PreviewController(GLSurfaceRender renderer) {
        this.renderer = renderer;
        IImageProvider imageProvider = renderer.imageProvider;
        // Only a GpuImageProvider can supply the camera, so any other provider fails construction
        // immediately.
        if (imageProvider instanceof GpuImageProvider) {
            camera = ((GpuImageProvider) imageProvider).getCameraInstance();
        } else {
            throw new RuntimeException("There is no CameraImageProvider in GLSurfaceRender");
        }
    }

    public final void takePicture(CameraParameters parameters, ResultCallback callback) {
        if (renderer != null && camera != null) {
            // Rendering is paused before the camera opens with the new parameters.
            renderer.pause();
            camera.open(parameters, new CameraController.OpenCallback() {
                @Override
                public final void onOpened(CameraController controller, CameraInfo info) {
                    previewStarted = true;
                    if (pendingResult == null) {
                        pendingResult = new AtomicReference<>();
                    }
                    pendingResult.set(info);
                    if (callback != null) {
                        // Reports the info by reading it back through getCameraInfo.
                        callback.onCaptured(getCameraInfo());
                    }

                }

                @Override
                public final void onFailed(int errorCode) {
                    if (callback != null) {
                        callback.onCaptureFailed();
                    }
                }
            });
        }
    }

    public final boolean start() {
        // Returns false until some open has succeeded; this class sets the static flag but never
        // clears it.
        if (previewStarted && renderer != null) {
            if (!renderer.isGpuSupported() && camera != null) {
                camera.takePicture();
                // Without GPU support the camera captures directly and command 3 is queued to the
                // renderer alongside it.
                renderer.queueCommand(3, (Object) null);
            }

            return true;
        } else {
            return false;
        }
    }

    public final void stop() {
        if (renderer != null) {
            renderer.stop();
        }

        if (camera != null) {
            camera.stopPreview();
        }

    }

    public final void resume() {
        if (renderer != null) {
            renderer.resume();
            // Preview is restarted on the camera only in the non-GPU path; with GPU support only
            // the renderer resumes.
            if (!renderer.isGpuSupported() && camera != null) {
                camera.startPreview();
            }
        }

    }

    public final void queueAction(CaptureAction action) {
        if (this.renderer != null) {
            GLSurfaceRender renderer = this.renderer;
            // The start time is stamped before queueing, so the measured span includes the wait
            // for the GL thread.
            CaptureStats.captureStartTime = System.currentTimeMillis();
            // The capture runs on the GL thread
            renderer.renderTarget.queueEvent(new HandleCaptureRunnable(renderer, action));
        }
    }

    public final void release(boolean keepRenderer, CameraBase.ReleaseListener listener) {
        if (this.camera != null) {
            this.camera.setReleaseListener(listener);
        }

        if (this.renderer != null) {
            // keepRenderer releases only the image provider and flags it released, leaving
            // renderer and camera set.
            if (keepRenderer) {
                GLSurfaceRender renderer = this.renderer;
                renderer.imageProvider.release();
                renderer.imageProviderReleased.set(true);
            } else {
                this.renderer.release();
                // Nulling these makes later calls no-ops and makes isOpened return false.
                this.renderer = null;
                this.camera = null;
                this.pendingResult = null;
            }
        }

    }

    public final void queueProviderCallback(GpuImageProvider.ProviderCallback callback) {
        if (this.renderer != null) {
            IImageProvider imageProvider = this.renderer.imageProvider;
            // The callback is dropped silently when the provider is not a GpuImageProvider.
            if (imageProvider instanceof GpuImageProvider) {
                ((GpuImageProvider) imageProvider).setCallback(callback);
            }
        }

    }

    public final void setFocusPoint(Point point, int width, int height) {
        if (this.camera != null) {
            this.camera.setPreviewSize(point, width, height);
        }

    }

    public final void setParameter(String key, Object value) {
        if (this.camera != null) {
            this.camera.setParameter(key, value);
        }

    }

    public final boolean isOpened() {
        return this.camera != null && this.camera.isOpened();
    }


    public final CameraInfo getCameraInfo() {
        return pendingResult != null?pendingResult.get():null;
    }
}
