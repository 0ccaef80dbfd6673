/*
 * Runs on the GL thread: SurfaceGlView calls it as the next frame starts, TextureGlView right
 * after eglSwapBuffers.
 */
package com.lm.camerabase.view;

/**
 * Told after the GL view has swapped a frame onto the screen, so the frame drawn can be released.
 */
public interface OnSwapListener {
    void onFrameReleased();
}
