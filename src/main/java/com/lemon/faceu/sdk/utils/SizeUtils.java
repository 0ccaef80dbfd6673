/*
 * Holds Size, a mutable width and height pair with value equality.
 */
package com.lemon.faceu.sdk.utils;

/**
 * Size helpers.
 */
public final class SizeUtils {

    private SizeUtils() {
    }

    /** A width and height, equal by value so it can key a map. */
    public static final class Size {
        public int width;
        public int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Size && ((Size) o).width == width && ((Size) o).height == height;
        }

        @Override
        public int hashCode() {
            // 31 * width + height, so 1920x1080 hashes to 60600. Changing a Size that already keys
            // a map would hide its entry.
            return width * 31 + height;
        }
    }
}
