/*
 * Event with id "b" that carries an anchor point and an array of float points.
 */
package com.lm.fucamera.feature;

import android.graphics.Point;
import android.graphics.PointF;

import com.lm.camerabase.event.Event;

public class PointsFeature extends Event {

    public static final String ID = "b";
    public Point anchor;
    public PointF[] points;

    public PointsFeature() {
        super(ID);
    }
}
