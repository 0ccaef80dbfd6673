/*
 * Carries one category string under its own id; the no-argument constructor leaves category null,
 * so a receiver may see no category.
 */
package com.sollanor.fuport.filter.event;

import com.lm.components.thread.event.Event;

public final class FilterTypeSelectedEvent extends Event {
    public String category;

    public FilterTypeSelectedEvent(String category) {
        this.category = category;
        this.id = "FilterTypeSelectedEvent";
    }

    public FilterTypeSelectedEvent() {
        this.id = "FilterTypeSelectedEvent";
    }
}
