/*
 * Holds one face's rectangle, id and eighteen PointInfo entries, all created in the constructor so
 * no entry of points is null.
 */
package com.lm.camerabase.detect;

import android.graphics.Rect;

public final class FaceSlot {

    public PointInfo[] points;
    /**
     * 人脸矩形框
     */
    public Rect rect = new Rect();


    public long id;

    public FaceSlot() {
        points = new PointInfo[18];
        for (int i = 0; i < points.length; i++) {
            points[i] = new PointInfo();
        }
    }
}
