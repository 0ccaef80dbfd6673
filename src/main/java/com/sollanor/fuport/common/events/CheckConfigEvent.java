/*
 * Payload-free event with id "CheckConfigEvent"; eventType is left as Event initializes it.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class CheckConfigEvent extends Event {
    public CheckConfigEvent() {
        this.id = "CheckConfigEvent";
    }
}
