/*
 * Mutable record of one touch: only the coordinates and actionType change after construction,
 * while id, pressure and size stay fixed.
 */
package com.lemon.faceu.plugin.camera.toucheffect;

/**
 * One finger on the touch-effect layer. actionType starts at 0, pressed; TouchPointTracker sets 1
 * moved, 2 released and 3 held still.
 */
final class TouchPoint {
    final int id;
    int actionType;
    float x;
    float y;
    final float pressure;
    final float size;

    TouchPoint(int id, float x, float y, float pressure, float size) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.pressure = pressure;
        this.size = size;
    }
}
