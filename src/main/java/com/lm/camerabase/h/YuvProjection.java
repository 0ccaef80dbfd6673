/*
 * Uploads each NV21 frame into two textures and converts it to RGB in the fragment shader. init
 * creates the textures after super.init, draw refills both from the frame's buffer on units 0 and
 * 1, and destroy deletes them before super.destroy. The buffer holds width*height Y bytes, then
 * width*height/2 bytes of V,U pairs, one pair for each 2x2 block of pixels.
 */
package com.lm.camerabase.h;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Draws an NV21 image (a YuvSource) as RGB: the Y plane and the interleaved VU plane go to two
 * luminance textures and the fragment shader converts (BT.601).
 */
public final class YuvProjection extends MatrixProjection {
    public interface YuvSource {
        ByteBuffer getPixelBuffer();

        int width();

        int height();
    }

    private static final String FRAGMENT = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D yTexture;\n"
            + "uniform sampler2D uvTexture;\n"
            + "void main() {\n"
            + "  float y = texture2D(yTexture, textureCoordinate).r;\n"
            + "  vec4 vu = texture2D(uvTexture, textureCoordinate);\n"
            + "  float v = vu.r - 0.5;\n"
            + "  float u = vu.a - 0.5;\n"
            + "  gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n"
            + "}\n";

    private final int[] textures = new int[2];

    public YuvProjection() {
        super(FRAGMENT);
    }

    @Override
    public void init() {
        super.init();
        GLES20.glGenTextures(2, textures, 0);
        for (int texture : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            // Linear, non-mipmap filtering and CLAMP_TO_EDGE are what GLES 2 needs for textures
            // whose sides are not powers of two, such as the 320x240 chroma texture of a 640x480
            // frame; the default mipmap minification filter would leave such a texture incomplete.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
    }

    @Override
    public void draw(Object source) {
        YuvSource yuv = (YuvSource) source;
        ByteBuffer pixels = yuv.getPixelBuffer();
        // A frame without pixels is skipped before any GL call is made.
        if (pixels == null) {
            return;
        }
        int width = yuv.width();
        int height = yuv.height();
        GLES20.glUseProgram(program);
        // Rows are read byte-packed; with the default alignment of 4, a width such as 638 would
        // make GL expect 640-byte Y rows and shift every row after the first.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        ((Buffer) pixels).position(0);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, pixels);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "yTexture"), 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
        ((Buffer) pixels).position(width * height);
        // The slice starts at width*height, where the VU pairs begin; as LUMINANCE_ALPHA each pair
        // is one texel, with V in r and U in a as the shader reads them. A 640x480 frame gives a
        // 320x240 texture over bytes 307200 to 460799.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE_ALPHA, width / 2, height / 2, 0,
                GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_UNSIGNED_BYTE, pixels.slice());
        ((Buffer) pixels).position(0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uvTexture"), 1);
        drawQuad();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    public void destroy() {
        GLES20.glDeleteTextures(2, textures, 0);
        super.destroy();
    }
}
