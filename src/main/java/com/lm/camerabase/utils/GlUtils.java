/*
 * OpenGL ES 2.0 helpers: uploading bitmaps into 2D textures, compiling and linking shader
 * programs, giving a framebuffer a texture as its target, and creating external textures. The GL
 * calls act on the calling thread's current context. Error checks and context logging run only
 * when DebugConfig.glDebug is set, and failures come back as -1 rather than exceptions.
 */
package com.lm.camerabase.utils;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Build;
import android.util.Pair;

@SuppressWarnings("WeakerAccess")
public final class GlUtils {

    /**
     * Four x,y corners spanning clip space, ordered bottom-left, bottom-right, top-left,
     * top-right, so a triangle strip draws the full quad.
     */
    public static final float[] FULL_QUAD_VERTICES;
    public static final float[] TEXTURE_COORD_VERTICES;


    /**
     * Returns the texture id, or -1 for a null or recycled bitmap. With textureId -1 it creates a
     * texture with linear filtering and edge clamping and uploads the bitmap at its own size;
     * otherwise it overwrites the given texture from its origin, so the bitmap must fit inside
     * that texture's storage. The texture stays bound to GL_TEXTURE_2D afterwards.
     */
    public static int loadTexture(final Bitmap bitmap, final int textureId, final boolean recycle) {
        if (bitmap == null || bitmap.isRecycled()) {
            return -1;
        }
        final int[] outTextureId = new int[1];
        if (textureId == -1) {
            GLES20.glGenTextures(1, outTextureId, 0);
            logEglContext();
            bindTexture(GLES20.GL_TEXTURE_2D, outTextureId[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        } else {
            bindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
            outTextureId[0] = textureId;
        }
        // Recycling comes only after the upload, since GL copies the pixels during texImage2D or
        // texSubImage2D.
        if (recycle) {
            bitmap.recycle();
        }
        return outTextureId[0];
    }

    /**
     * Returns the shader id with empty text, or -1 with the compiler's info log when
     * GL_COMPILE_STATUS is 0.
     */
    private static Pair<Integer, String> compileShader(final String shaderString, final int shaderType) {
        final int[] compileStatus = new int[1];
        final int glCreateShader = GLES20.glCreateShader(shaderType);
        GLES20.glShaderSource(glCreateShader, shaderString);//加载
        GLES20.glCompileShader(glCreateShader);
        GLES20.glGetShaderiv(glCreateShader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
        if (compileStatus[0] == 0) {
            final String glGetShaderInfoLog = GLES20.glGetShaderInfoLog(glCreateShader);
            return new Pair(-1, glGetShaderInfoLog);
        }
        return new Pair(glCreateShader, "");
    }

    /**
     * Gives the linked program id or -1; the error text is dropped.
     */
    public static int loadProgram(final String vertexShader, final String fragmentShader) {
        return ((Pair<Integer, ?>) linkShaderProgram(vertexShader, fragmentShader)).first;
    }

    /**
     * Compiles the vertex shader, then the fragment shader, stopping at the first failure, then
     * links. Shaders are deleted only after a successful link, and GL keeps them alive while they
     * stay attached to the program.
     */
    private static Pair<Integer, String> linkShaderProgram(final String vertexShader, final String fragmentShader) {
        final int[] linkStatus = new int[1];
        final Pair<Integer, String> compileShader = compileShader(vertexShader, GLES20.GL_VERTEX_SHADER);
        if (compileShader.first == -1) {
            return compileShader;
        }
        final Pair<Integer, String> compileShader2 = compileShader(fragmentShader, GLES20.GL_FRAGMENT_SHADER);
        if (compileShader2.first == -1) {
            return compileShader2;
        }
        final int glCreateProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(glCreateProgram, (int) compileShader.first);
        GLES20.glAttachShader(glCreateProgram, (int) compileShader2.first);
        GLES20.glLinkProgram(glCreateProgram);
        com.lm.camerabase.gl.GlCalls.getProgramParam(glCreateProgram, linkStatus);
        if (linkStatus[0] <= 0) {
            final String glGetProgramInfoLog = GLES20.glGetProgramInfoLog(glCreateProgram);
            return new Pair<Integer, String>(-1, "Linking Failed");
        }
        GLES20.glDeleteShader((int) compileShader.first);
        GLES20.glDeleteShader((int) compileShader2.first);
        return new Pair<Integer, String>(glCreateProgram, "");
    }

    /**
     * Euclidean distance between two points; (0,0) to (3,4) gives 5.
     */
    public static double distance(final float x, final float y, final float x2, final float y2) {
        return Math.sqrt((x - x2) * (x - x2) + (y - y2) * (y - y2));
    }

    /**
     * Allocates width by height RGBA storage with no pixel data for the texture, then attaches it
     * to the framebuffer. Both bindings are reset to 0 at the end, so later drawing goes to the
     * default framebuffer until a caller binds another.
     */
    public static void attachTextureToFramebuffer(final int framebuffer, final int output, final int width, final int height) {
        bindTexture(GLES20.GL_TEXTURE_2D, output);
        com.lm.camerabase.gl.GlCalls.texImage2D(GLES20.GL_RGBA, width, height, GLES20.GL_RGBA, null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Bound before the attach call, since attaching acts on the currently bound framebuffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        com.lm.camerabase.gl.GlCalls.bindFramebufferTexture(output);
        bindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Gives the native EGL context handle only when glDebug is on and the API level is 21 or
     * later, where getNativeHandle exists; otherwise 0.
     */
    public static long getContextHandle() {
        if (DebugConfig.glDebug && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return EGL14.eglGetCurrentContext().getNativeHandle();
        }
        return 0L;
    }


    public static void bindTexture(final int target, final int texture) {
        GLES20.glBindTexture(target, texture);
        if (DebugConfig.glDebug) {
            checkGlError("bindTexture id " + texture + " ");
        }
    }

    /**
     * glGetError returns one queued error per call, so this loops until it reports 0
     * (GL_NO_ERROR), logging the context once for each error.
     */
    private static void checkGlError(final String prefix) {
        while (true) {
            final int glGetError = GLES20.glGetError();
            if (glGetError == 0) {
                break;
            }
            logEglContext();
        }
    }


    public static void logEglContext() {
        if (DebugConfig.glDebug && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            new StringBuilder().append("context: ").append(EGL14.eglGetCurrentContext());
        }
    }

    /**
     * Creates and configures an external texture and leaves it unbound; the caller owns its
     * deletion.
     */
    public static int createExternalTexture() {
        final int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
        // External textures accept only nearest or linear filtering and clamp-to-edge wrapping,
        // which these settings keep to.
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        return texture[0];
    }

    static {
        FULL_QUAD_VERTICES = new float[] { -1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f };
        // The texture corners in the same order, the image upright.
        TEXTURE_COORD_VERTICES = new float[] { 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f };
    }
}
