/*
 * Payload-free event with id "EffectItemRefreshEvent"; eventType is left as Event initializes it.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class EffectItemRefreshEvent extends Event {
    public EffectItemRefreshEvent() {
        this.id = "EffectItemRefreshEvent";
    }
}
