/*
 * mId is package-private and final, so only code in this package reads it.
 */
package com.lm.camerabase.event;

/**
 * The id selects which listener list EventDispatcher delivers the event to.
 */
public class Event {
    final String mId;

    public Event(String id) {
        this.mId = id;
    }

}
