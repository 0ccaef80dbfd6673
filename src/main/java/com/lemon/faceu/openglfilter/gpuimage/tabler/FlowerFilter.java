/*
 * Supplies only the cheek geometry and a pink colour at 0.35 strength. FaceTintFilter does the
 * upload and blending, and two faces of two spots each use four of its ten slots.
 */
package com.lemon.faceu.openglfilter.gpuimage.tabler;

import android.graphics.PointF;

/**
 * The built-in blossom blush effect (effect type 6): a pink glow on both cheeks of up to two
 * faces, each halfway between a face edge point (landmark 6 or 26) and the nose tip (46).
 */
public final class FlowerFilter extends FaceTintFilter {

    public FlowerFilter() {
        super(2, 2, new float[]{1.0f, 0.45f, 0.6f, 0.35f});
    }

    @Override
    void placeSpot(PointF[] landmarks, int k, float[] out) {
        PointF edge = landmarks[k == 0 ? 6 : 26];
        PointF nose = landmarks[46];
        // Equal radii make the spot round on screen.
        float radius = distance(edge, nose) / 3;
        out[0] = (edge.x + nose.x) / 2;
        out[1] = (edge.y + nose.y) / 2;
        out[2] = radius;
        out[3] = radius;
    }
}
