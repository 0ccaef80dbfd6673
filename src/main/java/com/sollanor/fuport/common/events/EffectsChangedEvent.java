/*
 * Payload-free UI event whose id is "EffectUpdateSuccessEvent" rather than the class name.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class EffectsChangedEvent extends Event {
    public EffectsChangedEvent() {
        id = "EffectUpdateSuccessEvent";
        eventType = EventType.UI;
    }
}
