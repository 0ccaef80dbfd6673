package com.lm.fucamera.display;

/**
 * Callbacks from GLSurfaceRender. onGlSurfaceCreated, onRecordStart, onRecordStop and onDestroy
 * are all invoked on the GL thread.
 */
public interface SurfaceEventListener {
    /** render on surface created */
    void onGlSurfaceCreated();

    /** on Start record */
    void onRecordStart();

    /** on stop record */
    void onRecordStop();

    /** on destroy */
    void onDestroy();
}
