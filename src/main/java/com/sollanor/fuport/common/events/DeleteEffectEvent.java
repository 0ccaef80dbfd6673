/*
 * Payload-free event with id "DeleteEffectEvent"; eventType is left as Event initializes it.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class DeleteEffectEvent extends Event {
    public DeleteEffectEvent() {
        this.id = "DeleteEffectEvent";
    }
}
