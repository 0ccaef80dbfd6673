/*
 * Contract for a page's effect renderer: the page attaches a GL view and pushes preview frames
 * with their rotation and mirror flag. It applies effects by item, removes them by id, and
 * forwards its start, pause and resume.
 */
package com.lemon.faceu.plugin.camera.render;

import android.opengl.GLSurfaceView;

import com.sollanor.fuport.common.effectstg.EffectItem;

/**
 * An effect renderer bound to a GL view: effects are applied to and removed from it, and it takes
 * the style percentages, deformation degree, face count, detection flags and params its page sets.
 */
public interface EffectRender {
    void setPercentage(String key, float percentage);

    void setDeformationDegree(float degree);

    void setMaxFaceCount(int count);

    void onPreviewFrame(byte[] data, int width, int height, int rotation, boolean mirror);

    void setDetectFlags(String flags);

    void setParam(String key, String value);

    void attachSurfaceView(GLSurfaceView view);

    void applyEffect(EffectItem effectItem);

    void onStart();

    void onPause();

    void onResume();

    void removeEffect(long effectId);
}
