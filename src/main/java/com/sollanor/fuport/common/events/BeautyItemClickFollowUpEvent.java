/*
 * An Event subclass whose constructor only sets its id to its own class name.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class BeautyItemClickFollowUpEvent extends Event {

    public BeautyItemClickFollowUpEvent() {
        this.id = "BeautyItemClickFollowUpEvent";
    }
}
