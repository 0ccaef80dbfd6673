/*
 * Holds a face rectangle and index; reset zeroes both without allocating a new Rect.
 */
package com.lm.camerabase.detect;

import android.graphics.Rect;

/**
 * 人脸矩形框
 */

public final class FaceRectInfo {
    public Rect mRect = new Rect();
    public int faceIndex;

    public final void reset() {
        mRect.set(0, 0, 0, 0);
        faceIndex = 0;
    }
}
