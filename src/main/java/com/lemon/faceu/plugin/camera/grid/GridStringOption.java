/*
 * A menu option that adds a text resource to GridOption; textRes is the second constructor
 * argument and comes before the icons.
 */
package com.lemon.faceu.plugin.camera.grid;

public final class GridStringOption extends GridOption {
    public GridStringOption(int id, int textRes, int iconRes, int pressedIconRes) {
        super(id, iconRes, pressedIconRes);
        this.textRes = textRes;
    }

    public int textRes;
}
