/*
 * Carries a single show flag, false unless set, under its own id; unlike FilterPanelStatusEvent it
 * assigns no event type.
 */
package com.sollanor.fuport.filter.event;

import com.lm.components.thread.event.Event;

public final class SubFilterPanelStatusEvent extends Event {
    public boolean isShow = false;

    public SubFilterPanelStatusEvent() {
        this.id = "SubFilterPanelStatusEvent";
    }
}
