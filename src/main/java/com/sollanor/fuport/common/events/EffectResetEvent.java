/*
 * Event with id "EffectResetEvent"; the constructor does not touch mEffectId, so it stays 0 until
 * assigned.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class EffectResetEvent extends Event {
    public long mEffectId;

    public EffectResetEvent() {
        this.id = "EffectResetEvent";
    }
}
