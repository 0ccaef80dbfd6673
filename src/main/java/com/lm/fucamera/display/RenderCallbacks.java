/*
 * Holds the renderer's callback interfaces. FrameListener is its only member, with no arguments
 * and no result.
 */
package com.lm.fucamera.display;

/**
 * Callbacks of the camera core's GL renderer.
 */
public interface RenderCallbacks {
    /** Told on the GL thread each time a preview frame has been drawn. */
    interface FrameListener {
        void onFrameRendered();
    }
}
