package com.lm.fucamera.display;

import com.lm.fucamera.capture.CaptureRequest;

/**
 * Runs handleCapture for the owner; it must be executed on the GL thread, because it builds GL
 * processors.
 */
public final class HandleCaptureRunnable implements Runnable {
    final GLSurfaceRender owner;
    final CaptureRequest capture;

    public HandleCaptureRunnable(final GLSurfaceRender owner, final CaptureRequest capture) {
        this.owner = owner;
        this.capture = capture;
    }

    @Override
    public final void run() {
        owner.handleCapture(capture);
    }
}
