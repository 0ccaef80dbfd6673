/*
 * A mutable float x/y pair. The setters do no more than the public fields, and the no-argument
 * constructor leaves both at 0.
 */
package com.lm.cvlib.common;

/**
 * A landmark point as the detector reports it, in the coordinates of the detected image.
 */
public class TTPoint {
    public float x;
    public float y;

    public TTPoint() {
    }

    public TTPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }
}
