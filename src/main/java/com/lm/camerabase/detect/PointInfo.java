/*
 * Pairs a point with an isDetect flag, starting at the origin and false; toString prints both for
 * logging.
 */
package com.lm.camerabase.detect;

import android.graphics.PointF;

public final class PointInfo {
    public PointF point = new PointF();
    public boolean isDetect = false;

    @Override
    public final String toString() {
        return "CvPointFInfo{" +
                "point=" +
                point +
                ", isDetect=" +
                isDetect +
                '}';
    }
}
