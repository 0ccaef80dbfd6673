/*
 * Payload-free event with id "UpdateDeviceInfoEvent"; eventType is left as Event initializes it.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class UpdateDeviceInfoEvent extends Event {
    public UpdateDeviceInfoEvent() {
        this.id = "UpdateDeviceInfoEvent";
    }
}
