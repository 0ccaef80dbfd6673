/*
 * Supplies one mouth oval per face and a red colour at 0.45 strength to FaceTintFilter; five faces
 * use five of its ten slots.
 */
package com.lemon.faceu.openglfilter.gpuimage.tabler;

import android.graphics.PointF;

/**
 * The built-in lip colour effect (effect type 7): a red tint over the mouth of up to five faces,
 * an oval between the mouth corners (landmarks 84 and 90) and the outer lip edges (87 and 93).
 */
public final class LipsFilter extends FaceTintFilter {

    public LipsFilter() {
        super(5, 1, new float[]{0.8f, 0.1f, 0.2f, 0.45f});
    }

    @Override
    void placeSpot(PointF[] landmarks, int k, float[] out) {
        PointF left = landmarks[84];
        PointF right = landmarks[90];
        PointF top = landmarks[87];
        PointF bottom = landmarks[93];
        out[0] = (left.x + right.x) / 2;
        out[1] = (top.y + bottom.y) / 2;
        // The radii are half the corner-to-corner distance and half the top-to-bottom distance. A
        // closed mouth gives a tiny y radius, which computeSpots raises to one pixel.
        out[2] = distance(left, right) / 2;
        out[3] = distance(top, bottom) / 2;
    }
}
