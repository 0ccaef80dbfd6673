/*
 * Contract between a camera page and its renderer: the page sets detection, effect and style
 * values, gives it a GL surface view, then streams frames through pushFrame. attachDetector and
 * detachDetector are called as a pair around the detector's use.
 */
package com.lemon.faceu.plugin.camera.base;

import android.opengl.GLSurfaceView;

import com.sollanor.fuport.common.effectstg.EffectItem;

/**
 * A renderer fed with camera or video frames: frames and params are pushed in, faces are detected
 * with the given flags and face count, and the applied effect is drawn onto its surface view.
 */
public interface CameraRenderer {
    void setDetectFlags(String params);

    void setMaxFaceCount(int maxFaceCount);

    void attachDetector();

    void setEffect(EffectItem effectItem);

    void sendEffectCommand(long code);

    void setPercentage(String key, float percentage);

    void setDeformationDegree(float degree);

    void setSurfaceView(GLSurfaceView surfaceView);

    void pushFrame(byte[] data, int length, int width, int height, boolean limit);

    void setParam(String key, String value);

    void reloadEngine();

    void detachDetector();
}
