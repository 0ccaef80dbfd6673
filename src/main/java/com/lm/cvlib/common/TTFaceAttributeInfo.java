/*
 * Holds up to 14 attribute entries for one face and prints the first attributeCount of them.
 */
package com.lm.cvlib.common;

public class TTFaceAttributeInfo {

    public static final int TT_MOBILE_HUMAN_ACTION_MAX_FACE_ATTRIBUTE_COUNT = 14;
    public int attributeCount = 0;
    public TTAttribute[] attributes = new TTAttribute[TT_MOBILE_HUMAN_ACTION_MAX_FACE_ATTRIBUTE_COUNT];


    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // Every entry, the last included, is followed by ", "; an attributeCount above 14 throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < this.attributeCount; i++) {
            stringBuilder.append(attributes[i].toString());
            stringBuilder.append(", ");
        }
        return stringBuilder.toString();
    }
}
