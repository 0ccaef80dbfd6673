/*
 * Declares the lifecycle of a GL frame renderer: setup, bound input, texture and output-size
 * changes, scene updates, pause and resume, resource release, and drawing a texture through given
 * vertex and texture-coordinate buffers.
 */
package com.lm.fucamera.render;

import com.lm.camerabase.detect.DetectResult;

import java.nio.FloatBuffer;

public interface FrameRender {
    void bindInput(DetectResult inputBuffer, int width, int height);

    void init();

    void onTextureChanged(int texture);

    void onOutputSizeChanged(int width, int height);

    void onSceneUpdated(String scene);

    void resume();

    void pause();

    void releaseNoGLESRes();

    void destroy();

    void draw(int frame, int texture, FloatBuffer vertices, FloatBuffer textures);
}
