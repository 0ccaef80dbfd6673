/*
 * Plain holder for a face count plus id and confidence arrays, which stay null until assigned.
 */
package com.lm.camerabase.detect;

public final class FaceResult {
    public int faceCount;
    public int[] ids;
    public float[] confidences;
}
