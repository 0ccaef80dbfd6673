/*
 * Payload-free event with id "GoBackgroundEvent"; eventType is left as Event initializes it.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class GoBackgroundEvent extends Event {
    public GoBackgroundEvent() {
        this.id = "GoBackgroundEvent";
    }
}
