/*
 * Event with id "AbversSetEventextends" carrying a String value from the constructor; eventType is
 * left as Event initializes it.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class AbversSetEvent extends Event {
    public String value;

    public AbversSetEvent(String value) {
        this.id = "AbversSetEventextends";
        this.value = value;
    }
}
