/*
 * Orders Point sizes by pixel area, largest first. calcPreviewSizeNew sorts the sizes whose ratio
 * differs from the target with it.
 */
package com.lm.fucamera.camera;

import android.graphics.Point;

final class NonMatchSizeComparator implements java.util.Comparator { 

    private final DefaultCameraParameters owner;

    NonMatchSizeComparator(DefaultCameraParameters parameters) {
        this.owner = parameters;
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        Point lhsSize = (Point) lhs;
        Point rhsSize = (Point) rhs;
        // Non-Point arguments fail with ClassCastException.
        return ((rhsSize.x * rhsSize.y) - (lhsSize.x * lhsSize.y));
    }

}
