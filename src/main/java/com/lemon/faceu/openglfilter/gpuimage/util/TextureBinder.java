/*
 * Gives the filters one place for GL resource calls. Most methods pass straight to GlUtils, while
 * the buffer upload, the deletion and the program result pair are done here with GLES20. Every
 * call needs a current GL context on the calling thread.
 */
package com.lemon.faceu.openglfilter.gpuimage.util;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Pair;

import com.lm.camerabase.utils.GlUtils;

import java.nio.Buffer;

/**
 * GL texture, program and framebuffer helpers of the filters; the work is GlUtils'.
 */
public final class TextureBinder {

    private TextureBinder() {
    }

    public static void bindTexture(int target, int texture) {
        GlUtils.bindTexture(target, texture);
    }

    /** Uploads bitmap into textureId, or into a new texture when textureId is -1; returns its id. */
    public static int loadTexture(Bitmap bitmap, int textureId) {
        return GlUtils.loadTexture(bitmap, textureId, false);
    }

    /** Uploads width x height RGBA pixels into textureId, or into a new texture when it is -1; returns its id. */
    public static int loadTexture(Buffer pixels, int width, int height, int textureId) {
        // Holds the id to return: either the one given, or the one glGenTextures writes in.
        int[] ids = {textureId};
        // A new texture gets linear filtering, edge clamping and storage of width by height.
        // pixels must hold width times height times 4 bytes, for example 16384 for 64 by 64.
        if (textureId == -1) {
            GLES20.glGenTextures(1, ids, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        } else {
            // An existing texture is updated in place from its corner and keeps its parameters. It
            // must already be at least width by height, since glTexSubImage2D allocates nothing.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        }
        return ids[0];
    }

    public static void deleteTexture(int textureId) {
        // -1 marks no texture, the same value loadTexture takes to mean a new one, so it is
        // skipped.
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
    }

    /** The linked program, or -1. */
    public static int loadProgram(String vertexShader, String fragmentShader) {
        return GlUtils.loadProgram(vertexShader, fragmentShader);
    }

    /** The linked program with "", or -1 with the reason. */
    public static Pair<Integer, String> tryLoadProgram(String vertexShader, String fragmentShader) {
        int program = loadProgram(vertexShader, fragmentShader);
        // The reason is fixed text, and no compile or link log is read here.
        return new Pair<>(program, program == -1 ? "compile or link failed" : "");
    }

    /** Gives texture width x height storage and attaches it to framebuffer. */
    public static void bindFramebuffer(int framebuffer, int texture, int width, int height) {
        GlUtils.attachTextureToFramebuffer(framebuffer, texture, width, height);
    }

    public static long getContextHandle() {
        return GlUtils.getContextHandle();
    }
}
