/*
 * Carries a show flag and a user-triggered flag, both false until set, and marks itself as a UI
 * event by assigning eventType in its constructor.
 */
package com.sollanor.fuport.filter.event;

import com.lm.components.thread.event.Event;

public final class FilterPanelStatusEvent extends Event {
    public boolean isShow = false;
    public boolean userTriggered = false;

    public FilterPanelStatusEvent() {
        this.id = "FilterPanelStatusEvent";
        this.eventType = EventType.UI;
    }
}
