/*
 * Holds the attributes reported for one face as a count plus an array of category, label and score
 * entries, with toString output for logging.
 */
package com.lm.camerabase.detect;

import java.util.Arrays;

public final class FaceAttributes {
    public int attributeCount;

    public Attribute[] attributes;

    public static final class Attribute {
        public String category;
        public String label;
        public float score;

        @Override
        public final String toString() {
            return "Attribute{" + "category='" + category + '\'' + ", label='" + label
                    + '\'' + ", score=" + score + '}';
        }
    }

    @Override
    public final String toString() {
        // Arrays.toString prints "null" when attributes is unset, so this does not throw.
        return "CvFaceAttribute{" + "attribute_count=" + attributeCount + ", arrayAttribute=" + Arrays
                .toString(attributes) + '}';
    }
}
