package com.lemon.faceu.plugin.camera.engine;

/**
 * The face engine state a player drives from its page: how many faces to track, which detections
 * to run and the applied effect's level.
 */
public interface PanelState {
    void setMaxFaceCount(int count);

    void setDetectFlags(String flags);

    void setEffectLevel(int level);
}
