package com.lm.fucamera.camera;

import android.graphics.Point;

import java.util.List;

/**
 * Camera parameters.
 */
public interface CameraParameters {
    /**
     * Get max fps
     */
    int getMaxFps();

    /**
     * Finish parameters at preview size
     */
    void onPreviewSize(Point previewSize);

    /**
     * Is smooth zoom supported?
     */
    boolean isSmoothZoomSupported();

    /**
     * Is snapshot supported?
     */
    boolean isSnapshotSupported();

    /**
     * Get camera buffer count to callback
     */
    int getBufferCount();

    /**
     * Calc camera preview fps
     *
     * @param fpsRanges the fps ranges
     */
    int calcPreviewFps(final List<Integer> fpsRanges);

    /**
     * Get back camera id
     */
    int getBackCameraId();

    /**
     * Get front camera id
     */
    int getFrontCameraId();

    /**
     * Calc display orientation(camera rotation - device rotation)
     */
    int calcDisplayOrientation(int cameraId);

    /**
     * Calc picture size
     */
    Point calcPictureSize(final List<Point> supportPicture, final Point previewSize);

    /**
     * Calc camera preview size
     *
     * @param landscape      if is landscape?
     * @param supportPreview the support preview size
     */
    Point calcPreviewSize(boolean landscape, final List<Point> supportPreview);

    /**
     * Is auto focus?
     */
    boolean isAutoFocus();

    /**
     * Is smooth zoom support?
     */
    boolean isSmoothZoom();

    /**
     * A marker interface for camera parameters
     */
    interface ParamsMarker {
    }

}
