/*
 * Camera view host contract: exposes its core, swaps the frame render, pauses, releases, and
 * queues work onto the GL thread.
 */
package com.lm.fucamera.display;

import com.lm.fucamera.render.FrameRender;

public interface CameraViewHost {
    /** 释放 */
    void release();

    FuCameraCore getFuCameraCore();

    /** pause */
    void onPause();

    void setFaceDetectListener(IImageProvider.FaceDetectListener processor);

    void setFrameRender(FrameRender frameRender);

    void queueOnGlThread(Runnable runnable);
}
