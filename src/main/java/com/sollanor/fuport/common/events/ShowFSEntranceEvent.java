/*
 * UI event with id "ShowFSEntranceEvent" whose visible flag is the constructor's isShow argument.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class ShowFSEntranceEvent extends Event {
    public ShowFSEntranceEvent(boolean isShow) {
        id = "ShowFSEntranceEvent";
        this.visible = isShow;
        this.eventType = EventType.UI;
    }

    public boolean visible;
}
