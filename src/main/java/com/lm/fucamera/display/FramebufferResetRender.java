/*
 * Adds one step to the parent transform render: after the parent's post-draw work it binds
 * framebuffer 0, so later GL drawing targets the default framebuffer.
 */
package com.lm.fucamera.display;

import android.opengl.GLES20;

import com.lm.fucamera.render.TransformFrameRender;

import java.nio.FloatBuffer;

final class FramebufferResetRender extends TransformFrameRender {
    @Override
    public final void onAfterDraw(int texId, int texFormat, FloatBuffer cubeBuffer, FloatBuffer
            textureBuffer) {
        super.onAfterDraw(texId, texFormat, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }
}
