/*
 * An event whose id is set to H5EntranceDataOkEvent.
 */
package com.sollanor.fuport.business.web.event;

import com.lm.components.thread.event.Event;

public final class H5DataChangedEvent extends Event {
    public H5DataChangedEvent() {
        this.id = "H5EntranceDataOkEvent";
    }
}
