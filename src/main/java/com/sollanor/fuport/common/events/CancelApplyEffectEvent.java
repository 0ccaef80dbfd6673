/*
 * Payload-free event with id "CancelApplyEffectEvent"; eventType is left as Event initializes it.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class CancelApplyEffectEvent extends Event {
    public CancelApplyEffectEvent() {
        this.id = "CancelApplyEffectEvent";
    }
}
