/*
 * Payload-free event with id "FinishDecorateFragmentEvent", marked with the UI event type.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class FinishDecorateFragmentEvent extends Event {
    public FinishDecorateFragmentEvent() {
        id = "FinishDecorateFragmentEvent";
        eventType = EventType.UI;
    }
}
