/*
 * Event with id "UpdateResultEvent" holding a result string and a result code, both assigned after
 * construction.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class UpdateResultEvent extends Event {
    public String result;

    public int resultCode;

    public UpdateResultEvent() {
        this.id = "UpdateResultEvent";
    }
}
