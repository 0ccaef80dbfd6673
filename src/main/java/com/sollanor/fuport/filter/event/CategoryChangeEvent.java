/*
 * Carries the name of the newly chosen category as a UI-type event whose id is always the literal
 * "CategoryChangeEvent".
 */
package com.sollanor.fuport.filter.event;

import com.lm.components.thread.event.Event;

/**
 * The beauty panel switched to another category (filter, reshape, skin, makeup, body...).
 */
public final class CategoryChangeEvent extends Event {
    public String category;

    public CategoryChangeEvent(String category) {
        this.id = "CategoryChangeEvent";
        this.category = category;
    }

    @Override
    public final Event.EventType getEventType() {
        return Event.EventType.UI;
    }
}
