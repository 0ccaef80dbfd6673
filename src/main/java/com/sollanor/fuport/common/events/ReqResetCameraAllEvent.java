/*
 * Payload-free UI event whose id "ReqResetCameraAllEvent" is set through super.id.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

/**
 * 请求重置相机
 */
public final class ReqResetCameraAllEvent extends Event {
    public ReqResetCameraAllEvent() {
        super.id = "ReqResetCameraAllEvent";
        this.eventType = EventType.UI;
    }
}
