/*
 * Binds a camera frame's external texture to unit 0 and draws it with this class's fragment
 * shader, through the quad and projection inherited from MatrixProjection. The shader opens with
 * the #extension line because GLSL ES accepts that directive only before any other code, and it
 * samples through samplerExternalOES.
 */
package com.lm.camerabase.h;

import android.opengl.GLES20;

/**
 * Draws a camera SurfaceTexture (an external OES texture, a SurfaceFrame) into the bound frame
 * buffer, its texture coordinates taken through the projection matrix.
 */
public final class SurfaceTextureProjection extends MatrixProjection {
    public interface SurfaceFrame {
        int getTextureId();
    }

    private static final int TEXTURE_EXTERNAL_OES = 36197;
    private static final String FRAGMENT = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}\n";

    public SurfaceTextureProjection() {
        super(FRAGMENT);
    }

    @Override
    public void draw(Object source) {
        // Any other source type throws ClassCastException here, before any GL state is touched.
        SurfaceFrame frame = (SurfaceFrame) source;
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(TEXTURE_EXTERNAL_OES, frame.getTextureId());
        // The sampler is pointed at unit 0, the unit the frame's texture was just bound on.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "inputImageTexture"), 0);
        drawQuad();
        GLES20.glBindTexture(TEXTURE_EXTERNAL_OES, 0);
    }
}
