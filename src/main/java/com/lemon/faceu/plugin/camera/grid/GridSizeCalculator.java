/*
 * Works out a region's pixel size for composition with 960 as the long side. The result is rounded
 * down to a multiple of 16 when the device reports that it needs aligned video sizes.
 */
package com.lemon.faceu.plugin.camera.grid;

import android.graphics.Point;
import android.graphics.PointF;

import com.sollanor.fuport.compatibility.SvrDeviceInfo;

import java.util.List;

public final class GridSizeCalculator {

    public static android.graphics.Point computeSize(GridLayout layout, int index) {
        int length;
        GridRegion region = layout.regions.get(index);

        Point point = new Point();

        switch (layout.gridType) {
            case 1:
                int rows = layout.verticalCount;
                int columns = layout.horizontalCount;

                // Example with aspect 0.5625 and counts of 1: height 960 and width (int)(960 ×
                // 0.5625) = 540 give 540×960, while aspect 1 gives 960×960.
                if (region.proportional) {
                    if (layout.aspectRatio >= 1) {
                        int width = 960;
                        int height = (int) (width / layout.aspectRatio);
                        // Width is divided by verticalCount and height by horizontalCount.
                        point = new Point(width / rows, height / columns);
                    } else {
                        int height = 960;
                        int width = (int) (height * layout.aspectRatio);
                        point = new Point(width / rows, height / columns);
                    }
                } else {
                    point = new Point(720, 960);
                }
                break;

            case 2:
                if (index == 0) {
                    point = new Point(960, 960);
                } else {
                    // The side is the x distance between the region's first two points, taken as a
                    // fraction of 960, and the size is square.
                    List<PointF> points = region.points;
                    length = (int) ((points.get(1).x - points.get(0).x) * 960);
                    point = new Point(length, length);
                }
                break;

            case 3:
                point = new Point(960, 960);
                break;
        }

        if (SvrDeviceInfo.INSTANCE.requiresAlignedVideoSize()) {
            // & -16 clears the low four bits, so 540 becomes 528 and 960 stays 960.
            int width2 = point.x & -16;
            int height2 = point.y & -16;
            point = new Point(width2, height2);
        }
        return point;
    }

}
