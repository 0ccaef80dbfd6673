/*
 * Event with no payload or constructor of its own; it declares only the static ID string.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class DeviceUpdateEvent extends Event {
    public static String ID = "event_device_update";
}
