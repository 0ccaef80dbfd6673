/*
 * Fits a width and height to a target aspect ratio by shrinking one side, and tests whether two
 * sizes share a ratio. Size is the mutable width-height holder both use, and ratios count as equal
 * within 0.0001.
 */
package com.lm.camerabase.utils;

public final class AspectRatioUtils {

    /**
     * Writes into size the largest box of the given ratio inside width by height, keeping one side
     * whole. Example: 1920x1080 at ratio 1.0 is wider, so width becomes 1080*1.0, giving
     * 1080x1080; 1080x1920 at 0.75 is taller, so height becomes 1080/0.75, giving 1080x1440.
     */
    public static void adjustToAspect(final Size size, final int width, final int height, final float aspectRatio) {
        final float width2 = (float) width;
        final float height2 = (float) height;
        if (Math.abs(width2 / height2 - aspectRatio) <= 0.0001F) {
            size.width = width;
            size.height = height;
        } else if (width2 / height2 < aspectRatio) {
            size.width = width;
            size.height = (int) (width2 / aspectRatio);
        } else {
            size.width = (int) (height2 * aspectRatio);
            size.height = height;
        }
    }

    public static Size computeFitSize(final int width, final int height, final int targetWidth, final int targetHeight) {
        if (width == targetWidth && height == targetHeight) {
            return new Size(width, height);
        }
        final Size size = new Size();
        // Float division, so a 16x9 target yields 1.777..., not the integer 1.
        adjustToAspect(size, width, height, targetWidth / (float) targetHeight);
        return size;
    }

    public static boolean aspectRatioMatches(final int width, final int height, final int targetWidth, final int targetHeight) {
        return (width == targetWidth && height == targetHeight) || Math.abs(width / (float) height - targetWidth / (float) targetHeight) <= 0.0001F;
    }

    public static final class Size {
        public int width;
        public int height;

        public Size() {
            this.width = 0;
            this.height = 0;
        }

        public Size(final int width, final int height) {
            this.width = width;
            this.height = height;
        }

        public Size(final Size size) {
            this.width = size.width;
            this.height = size.height;
        }

    }
}
