/*
 * Describes one viewfinder layout: its id, aspect ratio, row and column counts, a gridType that
 * selects how sizes and compositions are computed, and its regions, whose count is the number of
 * capture slots.
 */
package com.lemon.faceu.plugin.camera.grid;

import java.util.ArrayList;
import java.util.List;

public final class GridLayout {

    public boolean isCircular() {
        return circular;
    }



    /**
     * Parameter order matters: the third argument becomes columns, and horizontalCount comes
     * before verticalCount.
     */
    public GridLayout(int id, String description, int columns, float aspectRatio, int horizontalCount, int verticalCount) {
        this.mId = id;
        this.description = description;
        this.columns = columns;
        this.aspectRatio = aspectRatio;
        this.horizontalCount = horizontalCount;
        this.verticalCount = verticalCount;
        this.regions = new ArrayList<GridRegion>();
    }

    public int mId;
    public int columns;
    int verticalCount;
    int horizontalCount;

    float aspectRatio;
    String description;
    public boolean circular = false;
    int gridType = 1;

    List<GridRegion> regions;
    String label;

    public final int getCount() {
        return regions.size();
    }
}
