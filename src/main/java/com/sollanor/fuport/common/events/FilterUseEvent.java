/*
 * Event with id "FilterUseEvent" holding a filter name and type, both assigned after construction.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class FilterUseEvent extends Event {
    public String filterName;
    public int filterType;

    public FilterUseEvent() {
        this.id = "FilterUseEvent";
    }
}
