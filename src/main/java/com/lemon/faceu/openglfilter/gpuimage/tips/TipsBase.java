/*
 * Subclasses decide how many faces get a tip and which image each one shows. On every draw,
 * setUniforms reads both answers, caps them by the number of tracked faces, and writes a centre
 * and an image index for each of the five slots. The shader lays the tips over the frame in slot
 * order, so a later face's tip covers an earlier one where they overlap.
 */
package com.lemon.faceu.openglfilter.gpuimage.tips;

import android.opengl.GLES20;

import com.lemon.faceu.openglfilter.gpuimage.config.MultiImageFilter;

/**
 * A tip overlay: tip images from the assets (added with addAssetPath, at most two) are drawn over
 * the faces. Face i of the first getFaceCount() faces gets image getOrder()[i], centred on its
 * landmark 46; faces that are not tracked get none.
 */
public abstract class TipsBase extends MultiImageFilter {
    /**
     * Must match the five location and tip uniforms in the shader.
     */
    static final int MAX_FACES = 5;
    static final int CENTER_POINT = 46;

    /**
     * Each tip fills a square 0.3 of the texture wide and high around its centre. Example: centre
     * (0.5, 0.5) covers 0.35 to 0.65 on both axes. Index 0 reads the second texture and any other
     * non-negative index reads the third, blended by the tip's alpha.
     */
    static final String FRAGMENT_SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform sampler2D inputImageTexture3;\n" +
            "uniform highp vec2 location0, location1, location2, location3, location4;\n" +
            "uniform int tip0, tip1, tip2, tip3, tip4;\n" +
            "lowp vec4 over(lowp vec4 base, highp vec2 center, int tip)\n" +
            "{\n" +
            "    highp vec2 uv = (textureCoordinate - center) / 0.3 + 0.5;\n" +
            "    if (tip < 0 || uv.x < 0.0 || uv.x > 1.0 || uv.y < 0.0 || uv.y > 1.0) return base;\n" +
            "    lowp vec4 c = tip == 0 ? texture2D(inputImageTexture2, uv) : texture2D(inputImageTexture3, uv);\n" +
            "    return mix(base, c, c.a);\n" +
            "}\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    color = over(color, location0, tip0);\n" +
            "    color = over(color, location1, tip1);\n" +
            "    color = over(color, location2, tip2);\n" +
            "    color = over(color, location3, tip3);\n" +
            "    color = over(color, location4, tip4);\n" +
            "    gl_FragColor = color;\n" +
            "}";

    private final int[] locationUniforms = new int[MAX_FACES];
    private final int[] tipUniforms = new int[MAX_FACES];

    protected TipsBase() {
        super(null, FRAGMENT_SHADER);
    }

    /** How many faces get a tip. */
    protected abstract int getFaceCount();

    /** The tip image index for each face, by face. */
    protected abstract int[] getOrder();

    @Override
    public void initLocations() {
        super.initLocations();
        for (int i = 0; i < MAX_FACES; i++) {
            locationUniforms[i] = GLES20.glGetUniformLocation(getProgramId(), "location" + i);
            tipUniforms[i] = GLES20.glGetUniformLocation(getProgramId(), "tip" + i);
        }
    }

    @Override
    protected void setUniforms(int textureId) {
        super.setUniforms(textureId);
        int[] order = getOrder();
        // The smallest limit wins. Example: getFaceCount 3, an order of length 2 and 4 tracked
        // faces give 2 tips.
        int faces = Math.min(Math.min(getFaceCount(), order.length), frameData.faceCount);
        for (int i = 0; i < MAX_FACES; i++) {
            if (i < faces) {
                setPointUniform(locationUniforms[i], i, CENTER_POINT);
                GLES20.glUniform1i(tipUniforms[i], order[i]);
            } else {
                // -1 makes over() return the colour unchanged, which switches the slot off. Its
                // location uniform keeps its old value.
                GLES20.glUniform1i(tipUniforms[i], -1);
            }
        }
    }
}
