/*
 * Event with id "NewUserPanelEvent" carrying an int type; its UI type comes from overriding
 * getEventType rather than from the eventType field.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class NewUserEvent extends Event {

    public int type = 0;

    @Override
    public final EventType getEventType() {
        return EventType.UI;
    }

    public NewUserEvent(int type) {
        id = "NewUserPanelEvent";
        this.type = type;
    }
}
