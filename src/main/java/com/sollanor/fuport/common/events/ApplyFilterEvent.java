/*
 * UI event with id "ApplyFilterEvent"; the constructor fills only filterId, so filterName stays
 * null until a caller assigns it.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class ApplyFilterEvent extends Event {
    public long filterId;
    public String filterName;

    public ApplyFilterEvent(long id) {
        this.id = "ApplyFilterEvent";
        this.filterId = id;
        this.eventType = EventType.UI;
    }
}
