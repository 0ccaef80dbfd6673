/*
 * Payload-free event with id "EffectCollectionEvent", marked with the UI event type.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class EffectCollectionEvent extends Event {
    public EffectCollectionEvent() {
        this.id = "EffectCollectionEvent";
        this.eventType = EventType.UI;
    }
}
