/*
 * Payload-free event with id "CameraInitEvent"; eventType is left as Event initializes it.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class CameraInitEvent extends Event {
    public CameraInitEvent() {
        this.id = "CameraInitEvent";
    }
}
