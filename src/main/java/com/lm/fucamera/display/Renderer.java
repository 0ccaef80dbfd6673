/*
 * Target the animator drives: mode switches, a swap listener, queued events and render requests.
 */
package com.lm.fucamera.display;

import com.lm.camerabase.view.OnSwapListener;

public interface Renderer {
    void setMode(int mode);

    void setOnSwapListener(OnSwapListener onSwapListener);

    void queueEvent(Runnable r);

    void requestRender();
}
