/*
 * On every draw the spots are rebuilt from the current frame data and uploaded with the tint. The
 * shader blends the tint in by the strongest oval covering each pixel, scaled by the tint's alpha.
 * Subclasses give the face limit, spots per face and colour to the constructor, and the geometry
 * through placeSpot. maxFaces times spotsPerFace must not exceed MAX_SPOTS, the capacity of spots.
 */
package com.lemon.faceu.openglfilter.gpuimage.tabler;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.lemon.faceu.openglfilter.gpuimage.config.GPUImageFilter;

/**
 * Built-in face effects that lay a soft colour over oval spots of each tracked face. A subclass
 * places the spots from the face's landmarks; the oval fades out over its outer part.
 */
abstract class FaceTintFilter extends GPUImageFilter {

    /**
     * Must equal the size of spots[10] and the loop bound in the shader.
     */
    static final int MAX_SPOTS = 10;

    /**
     * dot(d, d) is 1 on the oval's edge. Example: a pixel at 0.8 of the radius gives 0.64, so
     * smoothstep is 0.19 and amount is 0.81; with a tint alpha of 0.35, about 28% of the tint is
     * mixed in.
     */
    static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec4 spots[10];\n" +
            "uniform int spotCount;\n" +
            "uniform vec4 tint;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float amount = 0.0;\n" +
            "    for (int i = 0; i < 10; i++) {\n" +
            "        if (i < spotCount) {\n" +
            "            vec2 d = (textureCoordinate - spots[i].xy) / spots[i].zw;\n" +
            "            amount = max(amount, 1.0 - smoothstep(0.5, 1.0, dot(d, d)));\n" +
            "        }\n" +
            "    }\n" +
            "    gl_FragColor = vec4(mix(color.rgb, tint.rgb, amount * tint.a), color.a);\n" +
            "}";

    private final int maxFaces;
    private final int spotsPerFace;
    /**
     * Red, green, blue and strength. The output keeps the input pixel's alpha.
     */
    private final float[] tint;
    /**
     * All ten slots are uploaded on each draw. Slots past the count keep their old values, and the
     * shader reads only spotCount of them.
     */
    private final float[] spots = new float[MAX_SPOTS * 4];
    private int spotsLocation;
    private int spotCountLocation;
    private int tintLocation;

    FaceTintFilter(int maxFaces, int spotsPerFace, float[] tint) {
        super(null, FRAGMENT_SHADER);
        this.maxFaces = maxFaces;
        this.spotsPerFace = spotsPerFace;
        this.tint = tint;
    }

    /** Writes spot k of a face as centre x, centre y, radius x, radius y in view pixels. */
    abstract void placeSpot(PointF[] landmarks, int k, float[] out);

    @Override
    public void initLocations() {
        super.initLocations();
        spotsLocation = GLES20.glGetUniformLocation(programId, "spots");
        spotCountLocation = GLES20.glGetUniformLocation(programId, "spotCount");
        tintLocation = GLES20.glGetUniformLocation(programId, "tint");
    }

    /** Spots of the first maxFaces faces in texture space (y up); returns how many there are. */
    final int computeSpots() {
        int count = 0;
        float[] spot = new float[4];
        // With no faces the count is 0, and the shader leaves the image unchanged.
        int faces = Math.min(frameData.faceCount, maxFaces);
        for (int face = 0; face < faces; face++) {
            PointF[] landmarks = frameData.getFacePoints(face);
            for (int k = 0; k < spotsPerFace; k++) {
                placeSpot(landmarks, k, spot);
                // Example on a 720 by 1280 view: centre (360, 320) with radius 40 becomes (0.5,
                // 0.75, 0.056, 0.031).
                spots[count * 4] = spot[0] / viewWidth;
                spots[count * 4 + 1] = 1 - spot[1] / viewHeight;
                spots[count * 4 + 2] = Math.max(spot[2], 1f) / viewWidth;
                spots[count * 4 + 3] = Math.max(spot[3], 1f) / viewHeight;
                count++;
            }
        }
        return count;
    }

    @Override
    protected void setUniforms(int textureId) {
        super.setUniforms(textureId);
        int count = computeSpots();
        GLES20.glUniform4fv(spotsLocation, MAX_SPOTS, spots, 0);
        GLES20.glUniform1i(spotCountLocation, count);
        GLES20.glUniform4fv(tintLocation, 1, tint, 0);
    }

    static float distance(PointF a, PointF b) {
        return (float) Math.hypot(a.x - b.x, a.y - b.y);
    }
}
