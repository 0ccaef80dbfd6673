/*
 * The vertex shader multiplies each texture coordinate by textureTransform, and the fragment
 * shader reads a samplerExternalOES, so getTarget reports the matching external OES target. The
 * matrix location is looked up once the program is linked, and the matrix is uploaded on every
 * draw.
 */
package com.lemon.faceu.openglfilter.gpuimage.output;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.lemon.faceu.openglfilter.gpuimage.config.GPUImageFilter;

/**
 * The first pass of a chain fed by a SurfaceTexture: samples its external (OES) texture through the
 * texture's transform matrix into an ordinary 2D frame for the filters after it.
 */
public class GpuOutputFilter extends GPUImageFilter {
    static final String VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "uniform mat4 textureTransform;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n"
            + "}";
    static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";
    /**
     * Column-major identity, used while no textureTransform is set, so the coordinates pass
     * through unchanged.
     */
    static final float[] IDENTITY = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    int transformLocation;

    public GpuOutputFilter() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void initLocations() {
        super.initLocations();
        transformLocation = GLES20.glGetUniformLocation(programId, "textureTransform");
    }

    @Override
    public int getTarget() {
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

    @Override
    protected void setUniforms(int textureId) {
        super.setUniforms(textureId);
        // transpose is false, so the array is read column by column. Only the xy of the product
        // reach the fragment shader.
        GLES20.glUniformMatrix4fv(transformLocation, 1, false, textureTransform != null ? textureTransform : IDENTITY, 0);
    }
}
