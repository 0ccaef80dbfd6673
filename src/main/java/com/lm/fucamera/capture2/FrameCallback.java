/*
 * Hook a caller implements to draw into the given framebuffer before its pixels are read back.
 */
package com.lm.fucamera.capture2;

public interface FrameCallback {
    void onTextureReady(int framebufferId);
}
