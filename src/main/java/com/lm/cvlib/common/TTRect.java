/*
 * A mutable integer box. setRect writes all four edges at once and checks nothing, so left can
 * exceed right if the caller passes values that way.
 */
package com.lm.cvlib.common;

/**
 * A face or hand box as the detector reports it, in the coordinates of the detected image.
 */
public class TTRect {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public void setRect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
