/*
 * Horizontal blur pass for the smoothing filter. It samples its source with a horizontal texel
 * offset and always draws its own fixed quad, ignoring the vertices passed to draw. The offset is
 * recomputed from the width on each size change and sent with a constant normalization factor.
 */
package com.lemon.faceu.openglfilter.gpuimage.blur;

import android.opengl.GLES20;

import com.lemon.faceu.openglfilter.gpuimage.config.MultiImageFilter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class HorizontalBlurFilter extends MultiImageFilter {
    /**
     * Despite the name, these values are used as vertex positions. draw passes them as the quad,
     * which spans -1 to 0 on both axes, the lower-left quarter of clip space.
     */
    public static final float[] TEXTURE_COORDS = new float[]{
            -1.0f, -1.0f,
            0.0f, -1.0f,
            -1.0f, 0.0f,
            0.0f, 0.0f
    };

    private int horizontalOffsetLocation;
    private int normalizedFactorLocation;

    private FloatBuffer mGLCubeBuffer;
    private float blurSize;
    private float horizontalOffsetValue;

    @Override
    public void initLocations() {
        horizontalOffsetLocation = GLES20.glGetUniformLocation(programId, "horizontalOffset");
        normalizedFactorLocation = GLES20.glGetUniformLocation(programId, "normalizedFactor");
        super.initLocations();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Turns blurSize into texture units; with a width of 360, each unit of blurSize becomes
        // 1/360.
        horizontalOffsetValue = 1.0f * blurSize / width;
    }

    @Override
    public void setUniforms(int srcTextureId) {
        super.setUniforms(srcTextureId);
        if (horizontalOffsetLocation != -1) {
            GLES20.glUniform1f(horizontalOffsetLocation, horizontalOffsetValue);
        }

        if (normalizedFactorLocation != -1) {
            GLES20.glUniform1f(normalizedFactorLocation, 2.746f);
        }
    }

    @Override
    public void draw(int textureId, FloatBuffer vertices, FloatBuffer textures) {
        super.draw(textureId, mGLCubeBuffer, textures);
    }

    protected HorizontalBlurFilter() {
        super(null, null);
        // Eight floats of 4 bytes each, in native byte order as glVertexAttribPointer reads them.
        // The position is rewound so drawing starts at the first vertex.
        mGLCubeBuffer = ByteBuffer.allocateDirect(TEXTURE_COORDS.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mGLCubeBuffer.put(TEXTURE_COORDS).position(0);
    }
}
