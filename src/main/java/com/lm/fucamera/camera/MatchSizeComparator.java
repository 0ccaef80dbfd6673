/*
 * Orders Point sizes by pixel area, largest first. calcPreviewSizeNew sorts its ratio-matching
 * sizes with it before walking down from the largest.
 */
package com.lm.fucamera.camera;

import android.graphics.Point;

final class MatchSizeComparator implements java.util.Comparator { 

    private final DefaultCameraParameters owner;

    MatchSizeComparator(DefaultCameraParameters parameters) {
        this.owner = parameters;
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        Point lhsSize = (Point) lhs;
        Point rhsSize = (Point) rhs;
        // For example, 1920x1080 sorts before 1280x720.
        return ((rhsSize.x * rhsSize.y) - (lhsSize.x * lhsSize.y));
    }

}
