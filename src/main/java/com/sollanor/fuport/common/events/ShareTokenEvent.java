/*
 * UI event whose id comes from the static ID field, carrying the fs flag given to the constructor.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class ShareTokenEvent extends Event {

    public static String ID = "ShareTokenEvent";
    public boolean fs;

    public ShareTokenEvent(boolean fs) {
        this.id = ID;
        this.eventType = EventType.UI;
        this.fs = fs;
    }
}
