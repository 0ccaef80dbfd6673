/*
 * Stores optional fine landmarks for one face: 22 points per eye, 13 per eyebrow, 64 for the lips
 * and 20 per iris, with one has-flag per group. Every private per-group setter forwards to
 * setPoint. setPoint checks the index against the target array, then creates the point or updates
 * it in place.
 */
package com.lm.cvlib.common;

public class TTFaceInfoExtra {
    public final static int EYE_POINT_COUNT = 22;
    public final static int EYEBROW_POINT_COUNT = 13;
    public final static int LIP_POINT_COUNT = 64;
    public final static int IRIS_POINT_COUNT = 20;

    public TTPoint[] eyeLeft = new TTPoint[EYE_POINT_COUNT];
    public TTPoint[] eyeRight = new TTPoint[EYE_POINT_COUNT];

    public TTPoint[] eyebrowLeft = new TTPoint[EYEBROW_POINT_COUNT];
    public TTPoint[] eyebrowRight = new TTPoint[EYEBROW_POINT_COUNT];

    public TTPoint[] lips = new TTPoint[LIP_POINT_COUNT];

    public TTPoint[] irisLeft = new TTPoint[IRIS_POINT_COUNT];
    public TTPoint[] irisRight = new TTPoint[IRIS_POINT_COUNT];

    /**
     * These flags are kept apart from the arrays; setPoint never sets them.
     */
    public boolean hasEye;
    public boolean hasEyebrow;
    public boolean hasLips;
    public boolean hasIris;

    public TTFaceInfoExtra() {

    }

    private void setEyeRight(int iIndex, float fx, float fy) {
        setPoint(eyeRight, iIndex, fx, fy);
    }

    private void setEyeLeft(int iIndex, float fx, float fy) {
        setPoint(eyeLeft, iIndex, fx, fy);
    }

    private void setEyebrowRight(int iIndex, float fx, float fy) {
        setPoint(eyebrowRight, iIndex, fx, fy);
    }

    private void setEyebrowLeft(int iIndex, float fx, float fy) {
        setPoint(eyebrowLeft, iIndex, fx, fy);
    }

    private void setLips(int iIndex, float fx, float fy) {
        setPoint(lips, iIndex, fx, fy);
    }

    private void setIrisRight(int iIndex, float fx, float fy) {
        setPoint(irisRight, iIndex, fx, fy);
    }


    private void setIrisLeft(int iIndex, float fx, float fy) {
        setPoint(irisLeft, iIndex, fx, fy);
    }

    /**
     * Out-of-range indices are ignored. An existing TTPoint keeps its identity and only has its
     * coordinates overwritten, so references a caller already holds see the new values.
     */
    private void setPoint(TTPoint[] points, int iIndex, float pX, float pY) {
        if (iIndex >= 0 && iIndex < points.length) {
            TTPoint p = points[iIndex];
            if (p == null) {
                points[iIndex] = new TTPoint(pX, pY);
            } else {
                p.setX(pX);
                p.setY(pY);
            }
        }
    }

}
