/*
 * Payload-free event with id "FinishChooseEntryActivityEvent"; eventType is left as Event
 * initializes it.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class FinishChooseEntryActivityEvent extends Event {
    public FinishChooseEntryActivityEvent() {
        id = "FinishChooseEntryActivityEvent";
    }
}
