/*
 * An event with id HideH5EntranceEvent, typed as a UI event.
 */
package com.sollanor.fuport.business.web.event;

import com.lm.components.thread.event.Event;

public final class HideH5EntranceEvent extends Event {
    public HideH5EntranceEvent() {
        this.id = "HideH5EntranceEvent";
        this.eventType = EventType.UI;
    }
}
