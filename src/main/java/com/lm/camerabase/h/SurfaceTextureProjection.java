package com.lm.camerabase.h;

import android.opengl.GLES20;

import com.lm.camerabase.utils.GlUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a camera SurfaceTexture (an external OES texture, a SurfaceFrame) into the bound frame
 * buffer, its texture coordinates taken through the projection matrix.
 */
public final class SurfaceTextureProjection implements Drawable2 {
    public interface SurfaceFrame {
        int getTextureId();
    }

    private static final int TEXTURE_EXTERNAL_OES = 36197;
    private static final String VERTEX = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "uniform mat4 texMatrix;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "  gl_Position = position;\n"
            + "  textureCoordinate = (texMatrix * inputTextureCoordinate).xy;\n"
            + "}\n";
    private static final String FRAGMENT = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}\n";

    private final float[] texMatrix = new float[16];
    private int program;
    private FloatBuffer vertices;
    private FloatBuffer texCoords;

    public SurfaceTextureProjection() {
        android.opengl.Matrix.setIdentityM(texMatrix, 0);
    }

    @Override
    public void init() {
        program = GlUtils.loadProgram(VERTEX, FRAGMENT);
        vertices = floats(GlUtils.FULL_QUAD_VERTICES);
        texCoords = floats(GlUtils.TEXTURE_COORD_VERTICES);
    }

    private static FloatBuffer floats(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    @Override
    public void setProjectionMatrix(float[] matrix) {
        System.arraycopy(matrix, 0, texMatrix, 0, 16);
    }

    @Override
    public void draw(Object source) {
        SurfaceFrame frame = (SurfaceFrame) source;
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(TEXTURE_EXTERNAL_OES, frame.getTextureId());
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "inputImageTexture"), 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "texMatrix"), 1, false, texMatrix, 0);
        int position = GLES20.glGetAttribLocation(program, "position");
        int coordinate = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(coordinate);
        GLES20.glVertexAttribPointer(coordinate, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coordinate);
        GLES20.glBindTexture(TEXTURE_EXTERNAL_OES, 0);
    }

    @Override
    public void destroy() {
        GLES20.glDeleteProgram(program);
        program = 0;
    }
}
