/*
 * Payload-free event whose id is the constant ID and whose event type is ORIGINAL.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public class OriginalEventVariant extends Event {
    public static final String ID = "i";

    public OriginalEventVariant() {
        this.id = ID;
        this.eventType = EventType.ORIGINAL;
    }
}
