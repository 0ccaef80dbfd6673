/*
 * Payload-free event with id "ClearCacheEvent"; eventType is left as Event initializes it.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class ClearCacheEvent extends Event {
    public ClearCacheEvent() {
        this.id = "ClearCacheEvent";
    }
}
