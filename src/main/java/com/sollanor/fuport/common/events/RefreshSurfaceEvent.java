/*
 * Payload-free event with id "ReFreshSurfaceEvent"; eventType is left as Event initializes it.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class RefreshSurfaceEvent extends Event {
    public RefreshSurfaceEvent() {
        id = "ReFreshSurfaceEvent";
    }
}
