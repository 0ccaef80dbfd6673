/*
 * Payload-free event with id "MainActivityCreatedEvent"; eventType is left as Event initializes
 * it.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class MainActivityCreatedEvent extends Event {
    public MainActivityCreatedEvent() {
        this.id = "MainActivityCreatedEvent";
    }
}
