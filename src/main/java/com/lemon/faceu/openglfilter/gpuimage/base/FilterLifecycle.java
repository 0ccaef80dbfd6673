/*
 * The GL thread drives this contract. It calls init before drawing, passes sizes, direction,
 * detection results and scene as they change, and can pause and resume. At the end it calls
 * destroy while the context lives, or releaseNoGLESRes once the context is gone.
 */
package com.lemon.faceu.openglfilter.gpuimage.base;

import com.lm.camerabase.detect.DetectResult;

/**
 * What a render pass hands an effect renderer on the GL thread: set up and tear down, output size,
 * phone direction, the detected faces of each frame and the camera scene (NORMAL or CAPTURE).
 */
public interface FilterLifecycle {
    void init();

    boolean isInitialized();

    void onOutputSizeChanged(int width, int height);

    void onPhoneDirection(int phoneDirection);

    void setCvResult(DetectResult detectResult, int width, int height);

    void onSceneUpdated(String scene);

    void pause();

    void resume();

    /** Releases what does not need the GL context, when the context is already gone. */
    void releaseNoGLESRes();

    void destroy();
}
