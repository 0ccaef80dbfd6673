/*
 * Thin static wrappers over GLES20 that fix the common arguments: level 0 of GL_TEXTURE_2D with
 * unsigned-byte data, one non-transposed 4x4 matrix, colour attachment 0, two-float vertex
 * attributes and RGBA readback from the origin. Each call acts on whatever texture, program,
 * framebuffer or buffer object is currently bound, so callers must bind first.
 */
package com.lm.camerabase.gl;

import android.opengl.GLES20;

import java.nio.Buffer;

/**
 * OpenGL 2.0 常用函数
 */
@SuppressWarnings("unused")
public class GlCalls {
    public static void texImage2D(int internalFormat, int width, int height, int pixelFormat, Buffer pixels) {
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, internalFormat, width, height, 0, pixelFormat, GLES20.GL_UNSIGNED_BYTE, pixels);
    }
    public static void texSubImage2D(int width, int height, int pixelFormat, Buffer pixels) {
        // Updates from offset (0,0), so the texture needs existing storage at least width by
        // height.
        GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height, pixelFormat, GLES20.GL_UNSIGNED_BYTE, pixels);
    }
    public static void getProgramParam(int program, int[] params) {
        // Queries only GL_LINK_STATUS, written into params[0].
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, params, 0);
    }
    public static void setUniformMatrix(int posLocation, float[] value) {
        GLES20.glUniformMatrix4fv(posLocation, 1, false, value, 0);
    }
    public static void bindFramebufferTexture(int texture) {
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
    }
    // glBufferData: GL_PIXEL_PACK_BUFFER, GL_STATIC_READ
    public static void allocVertexBuffer(int byteSize) {
        GLES20.glBufferData(35051, byteSize, null, 35045);
    }
    public static void setVertexAttribBuffer(int vertexCoordinate, Buffer vertexBuffer) {
        GLES20.glVertexAttribPointer(vertexCoordinate, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
    }
    public static void readPixels(int width, int height, Buffer destination) {
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, destination);
    }
}
