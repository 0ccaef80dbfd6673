/*
 * A menu entry for a frame option, holding an id that matches a GridConfig layout key, the normal
 * and pressed icon resources, and an enabled flag that starts false.
 */
package com.lemon.faceu.plugin.camera.grid;

public class GridOption {


    public int mId;
    public int pressedIconRes;
    public int normalIconRes;

    private int iconState = -1;
    private int lastIconState = -1;

    public boolean enabled = false;

    public GridOption(int id, int iconRes, int pressedIconRes) {
        mId = id;
        this.pressedIconRes = pressedIconRes;
        normalIconRes = iconRes;
    }
}
