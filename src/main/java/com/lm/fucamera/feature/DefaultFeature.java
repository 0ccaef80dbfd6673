package com.lm.fucamera.feature;

import com.lm.camerabase.event.Event;

public class DefaultFeature extends Event {

    /**
     * Event id handed to Event; PointsFeature uses "b".
     */
    public static final String ID = "a";

    public DefaultFeature() {
        super(ID);
    }
}
