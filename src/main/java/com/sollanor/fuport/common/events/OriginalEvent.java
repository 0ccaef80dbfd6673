/*
 * Payload-free event whose id is the constant ID and whose event type is ORIGINAL.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public class OriginalEvent extends Event {
    public static final String ID = "h";

    public OriginalEvent() {
        this.id = ID;
        this.eventType = EventType.ORIGINAL;
    }
}
