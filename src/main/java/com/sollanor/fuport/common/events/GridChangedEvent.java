/*
 * UI event carrying an isOpen flag; it reports the id "GuideLineEvent" by overriding getId instead
 * of setting the id field.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class GridChangedEvent extends Event {

    public boolean isOpen;

    public GridChangedEvent(boolean isOpen) {
        this.isOpen = isOpen;
        eventType = EventType.UI;
    }

    @Override
    public final String getId(){
        return "GuideLineEvent";
    }
}
