/*
 * Runnable that calls GLSurfaceRender.handleCapture for one capture action on whichever thread
 * runs it.
 */
package com.lm.fucamera.display;

import com.lm.fucamera.capture.CaptureAction;

public final class HandleCaptureRunnable implements Runnable {
    final GLSurfaceRender owner;
    final CaptureAction capture;

    public HandleCaptureRunnable(final GLSurfaceRender owner, final CaptureAction capture) {
        this.owner = owner;
        this.capture = capture;
    }

    @Override
    public final void run() {
        owner.handleCapture(capture);
    }
}
