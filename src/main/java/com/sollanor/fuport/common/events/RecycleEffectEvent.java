/*
 * Payload-free event with id "RecycleEffectEvent", marked with the UI event type.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class RecycleEffectEvent extends Event {
    public RecycleEffectEvent() {
        this.id = "RecycleEffectEvent";
        this.eventType = EventType.UI;
    }
}
