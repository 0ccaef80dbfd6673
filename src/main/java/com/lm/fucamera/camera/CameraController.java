/*
 * Declares the camera control contract. open takes CameraParameters and reports back through
 * OpenCallback, either with the controller and its CameraInfo or with an integer error code.
 * Preview, picture, zoom, flash, mirror and mode requests are abstract. FrameCallback hands over
 * raw frame bytes together with the controller that produced them, or an exception.
 */
package com.lm.fucamera.camera;

import android.graphics.Point;

import com.lm.camerabase.common.CameraBaseFlags;
import com.lm.fucamera.session.CameraInfo;

/**
 * Camera controller.
 */
public abstract class CameraController {
    /**
     * Copied from CameraBaseFlags once, at class initialization; later changes to the source field
     * are not reflected here.
     */
    public static final boolean sDebugLog = CameraBaseFlags.debugLog;
    public static final boolean sPreviewLog = CameraBaseFlags.previewLog;

    /**
     * 摄像头控制接口(打开摄像头、关闭、预览、拍照等)
     */
    public abstract void open(CameraParameters cameraParameters, OpenCallback openCallback);

    public abstract void setReleaseListener(CameraBase.ReleaseListener listener);

    public abstract void setPreviewSize(Point imagePreviewSize, int scaleType, int idx);

    public abstract void setParameter(String key, Object value);

    public abstract void startPreview();

    public abstract void stopPreview();

    public abstract void takePicture();

    /**
     * 得到打开摄像头的id
     */
    public abstract int getCameraId();

    /**
     * 是否正在预览
     */
    public abstract boolean isPreviewing();

    /**
     * 设置zoom
     */
    public abstract void setZoom(float zoom);

    /**
     * 设置是否开启闪光灯
     */
    public abstract void setFlashOn(boolean on);

    /**
     * 设置是否镜像
     */
    public abstract void setMirror(boolean mirror);

    /**
     * 设置拍照模式(高质量/高速)
     */
    public abstract void setMode(boolean zsl, String sceneMode);

    /**
     * Check if front camera open?
     */
    public abstract boolean isFront();

    /**
     * Is opened?
     */
    public abstract boolean isOpened();

    public interface ZoomListener {
        void onZoomChanged(int value);
    }

    public interface FrameCallback {
        /**
         * The controller argument lets one callback tell apart frames from several controllers.
         */
        void onFrame(byte[] data, CameraController controller);

        void onError(Exception e);
    }

    public interface OpenCallback {
        void onOpened(CameraController controller, CameraInfo cameraInfo);

        void onFailed(int errCode);
    }

    public interface StateMarker {
    }

}
