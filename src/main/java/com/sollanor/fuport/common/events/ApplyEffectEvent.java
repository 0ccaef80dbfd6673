/*
 * Event with id "ApplyEffectEvent" carrying the apply flag given to the constructor; eventType is
 * left as Event initializes it.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class ApplyEffectEvent extends Event {
    public boolean apply;
    public ApplyEffectEvent(boolean apply) {
        this.id = "ApplyEffectEvent";
        this.apply = apply;
    }
}
