/*
 * Vertical blur pass for the smoothing filter, mirroring the horizontal one along the other axis.
 * It draws a fixed quad over its source with a vertical texel offset derived from the height and a
 * constant normalization factor.
 */
package com.lemon.faceu.openglfilter.gpuimage.blur;

import android.opengl.GLES20;

import com.lemon.faceu.openglfilter.gpuimage.config.MultiImageFilter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class VerticalBlurFilter extends MultiImageFilter {
    /**
     * Used as vertex positions, not texture coordinates. The quad covers -1 to 0 in x and y, the
     * lower-left quarter of clip space.
     */
    public static final float[] TEXTURE_COORDS = new float[]{
            -1.0f, -1.0f,
            0.0f, -1.0f,
            -1.0f, 0.0f,
            0.0f, 0.0f
    };

    private int verticalOffsetLocation;
    private int normalizedFactorLocation;

    private FloatBuffer mGLCubeBuffer;
    private float blurSize;
    private float verticalOffsetValue;

    @Override
    public void initLocations() {
        verticalOffsetLocation = GLES20.glGetUniformLocation(programId, "verticalOffset");
        normalizedFactorLocation = GLES20.glGetUniformLocation(programId, "normalizedFactor");
        super.initLocations();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Divides by the height, not the width; a height of 640 makes each unit of blurSize 1/640.
        verticalOffsetValue = 1.0f * blurSize / height;
    }

    @Override
    public void setUniforms(int srcTextureId) {
        super.setUniforms(srcTextureId);
        if (verticalOffsetLocation != -1) {
            GLES20.glUniform1f(verticalOffsetLocation, verticalOffsetValue);
        }

        if (normalizedFactorLocation != -1) {
            GLES20.glUniform1f(normalizedFactorLocation, 2.746f);
        }
    }

    @Override
    public void draw(int textureId, FloatBuffer vertices, FloatBuffer textures) {
        super.draw(textureId, mGLCubeBuffer, textures);
    }

    protected VerticalBlurFilter() {
        super(null, null);
        // Thirty-two bytes in native order; rewinding to 0 lets the draw read from the first
        // vertex.
        mGLCubeBuffer = ByteBuffer.allocateDirect(TEXTURE_COORDS.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mGLCubeBuffer.put(TEXTURE_COORDS).position(0);
    }
}
