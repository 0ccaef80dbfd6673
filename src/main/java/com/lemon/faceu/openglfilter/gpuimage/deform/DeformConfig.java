/*
 * Plain data holder for a deform effect: a name, a face limit, a mode and a params block listing
 * mesh point indices, template points and optional warp rules, with subclasses adding a resource
 * name or a grid size.
 */
package com.lemon.faceu.openglfilter.gpuimage.deform;

import android.graphics.PointF;

public final class DeformConfig {
    /**
     * Moves landmark startIndex toward pivotIndex by pivotWeight of the gap, then from there
     * toward targetIndex by targetWeight, as applied in DeformFilterBase.
     */
    public static final class WarpRule {
        public int startIndex;
        public int pivotIndex;
        public float pivotWeight;
        public int targetIndex;
        public float targetWeight;
    }

    public static class DeformParams {
        /** all points mapping to draw **/
        public int[] pointIndices;

        public PointF[] basePoints;

        public boolean useWarped;

        /** warped point indices and ref weights **/
        public WarpRule[] warpRules;

        public PointF[] warpedPoints;
    }

    public static final class ImageDeformConfig extends DeformParams {
        public String resourceName;
    }

    public static final class ResourceDeformConfig extends DeformParams {
        public String resourceName;
    }

    public static final class ShapeConfig extends DeformParams {
        public int sizeX;
        public int sizeY;
    }

    public String name;

    public int maxFaces;

    public int mode;

    public DeformParams params;
}
