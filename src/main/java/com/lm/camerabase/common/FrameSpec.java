/*
 * Serves only as a namespace for frame-size types, with a private constructor; since Dimension is
 * mutable, every holder of one sees in-place updates.
 */
package com.lm.camerabase.common;

/**
 * Frame sizes shared by the detector and the renderers.
 */
public final class FrameSpec {
    private FrameSpec() {
    }

    /** A mutable width and height, updated in place by its owners. */
    public static final class Dimension {
        public int width;
        public int height;

        public Dimension(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
