/*
 * init compiles the shared vertex shader with each subclass's fragment shader and stores quad
 * positions and texture coordinates in direct buffers. setProjectionMatrix copies a caller's
 * matrix; drawQuad uploads it and draws a four-vertex triangle strip. destroy deletes the program
 * and zeroes its handle.
 */
package com.lm.camerabase.h;

import android.opengl.GLES20;

import com.lm.camerabase.utils.GlUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A full-quad GL program whose texture coordinates are taken through the projection matrix; each
 * projection gives its fragment shader and binds its textures before drawQuad.
 */
abstract class MatrixProjection implements Drawable {
    /**
     * Positions pass through unchanged and only texture coordinates go through texMatrix, so a
     * fragment shader must declare textureCoordinate as a matching varying vec2.
     */
    private static final String VERTEX = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "uniform mat4 texMatrix;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "  gl_Position = position;\n"
            + "  textureCoordinate = (texMatrix * inputTextureCoordinate).xy;\n"
            + "}\n";

    private final String fragment;
    /**
     * Starts as identity, so drawing before any setProjectionMatrix samples the texture unchanged.
     */
    private final float[] texMatrix = new float[16];
    /**
     * Package-visible so subclasses can call glUseProgram with it; 0 after destroy.
     */
    int program;
    private FloatBuffer vertices;
    private FloatBuffer texCoords;

    MatrixProjection(String fragment) {
        this.fragment = fragment;
        android.opengl.Matrix.setIdentityM(texMatrix, 0);
    }

    @Override
    public void init() {
        program = GlUtils.loadProgram(VERTEX, fragment);
        vertices = floats(GlUtils.FULL_QUAD_VERTICES);
        // Both arrays are read as two floats per vertex for four vertices, so each needs at least
        // eight floats.
        texCoords = floats(GlUtils.TEXTURE_COORD_VERTICES);
    }

    private static FloatBuffer floats(float[] values) {
        // 4 bytes per float; GL reads client arrays only from direct, native-order buffers, and
        // position 0 makes it read from the start.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    @Override
    public void setProjectionMatrix(float[] matrix) {
        // Copies 16 floats, so a shorter array throws and later edits to the caller's array don't
        // reach draws.
        System.arraycopy(matrix, 0, texMatrix, 0, 16);
    }

    /** Sets the matrix and draws the quad with the program in use and its textures bound. */
    final void drawQuad() {
        // Locations are looked up on every draw; transpose must be false in ES 2, so the matrix is
        // read column-major, as android.opengl.Matrix lays it out.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "texMatrix"), 1, false, texMatrix, 0);
        int position = GLES20.glGetAttribLocation(program, "position");
        int coordinate = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        GLES20.glEnableVertexAttribArray(position);
        // Stride 0 means the pairs are tightly packed.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(coordinate);
        GLES20.glVertexAttribPointer(coordinate, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabling afterwards keeps these arrays from carrying into another program's draw.
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coordinate);
    }

    @Override
    public void destroy() {
        GLES20.glDeleteProgram(program);
        // Zeroing marks the program as gone, so a later init creates a fresh one.
        program = 0;
    }
}
