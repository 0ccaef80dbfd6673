/*
 * UI event with id "ShowAdjustBarEvent" holding a bar value and a show flag, both assigned after
 * construction.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class ShowAdjustBarEvent extends Event {
    public int barValue;
    public boolean isShow;

    public ShowAdjustBarEvent() {
        this.id = "ShowAdjustBarEvent";
        this.eventType = EventType.UI;
    }
}
