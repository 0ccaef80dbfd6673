/*
 * One area of a layout, given by corner points normalized to the frame (0 to 1), a shape code, and
 * whether the area follows the layout's aspect ratio.
 */
package com.lemon.faceu.plugin.camera.grid;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public final class GridRegion {
    public GridRegion(int shape, boolean proportional) {
        this.shape = shape;
        this.proportional = proportional;
    }

    List<PointF> points = new ArrayList<PointF>();

    boolean proportional;
    int shape;
}
