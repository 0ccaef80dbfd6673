package com.lm.fucamera.feature;

import com.lm.camerabase.event.Event2;

public class DefaultFeature extends Event2 {

    /**
     * Event id handed to Event2; PointsFeature uses "b".
     */
    public static final String ID = "a";

    public DefaultFeature() {
        super(ID);
    }
}
