package com.lm.camerabase.event;

/**
 * The id selects which listener list EventDispatcher delivers the event to.
 */
public class Event2 {
    final String mId;

    public Event2(String id) {
        this.mId = id;
    }

}
