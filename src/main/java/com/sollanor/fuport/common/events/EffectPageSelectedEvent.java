/*
 * UI event with id "EffectPageSelectedEvent"; selected starts true and can be cleared by the
 * caller after construction.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class EffectPageSelectedEvent extends Event {
    public boolean selected;
    public EffectPageSelectedEvent() {
        this.id = "EffectPageSelectedEvent";
        this.selected = true;
        this.eventType = EventType.UI;
    }
}
