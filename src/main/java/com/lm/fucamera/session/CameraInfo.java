package com.lm.fucamera.session;

import android.graphics.Point;

/**
 * Camera state reported once the camera has been opened.
 */
public final class CameraInfo {
    /**
     * Mutable holder whose public fields stay null or false until assigned.
     */
    public Point previewSize;
    public Point pictureSize;
    public int rotation;
    public boolean fullScreen;
    public boolean mirrored;
    public boolean faceDetection;
    public boolean autoFlash;
    public boolean zoomSupported;
    public boolean continuousFocus;

}
