/*
 * Event with id "ReqResumeCameraEvent" carrying a final resume flag, so the flag cannot change
 * after construction.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

/**
 * 监听此event, 请求相机做一些操作。
 */
public final class ReqResumeCameraEvent extends Event {
    public final boolean resume;

    /**
     * Delegates to the boolean constructor, so a plain instance has resume set to false.
     */
    public ReqResumeCameraEvent() {
        this(false);
    }

    public ReqResumeCameraEvent(boolean resume) {
        this.id = "ReqResumeCameraEvent";
        this.resume = resume;
    }
}
