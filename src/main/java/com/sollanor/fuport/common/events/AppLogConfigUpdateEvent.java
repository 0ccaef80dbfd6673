/*
 * Payload-free event with id "AppLogConfigUpdateEvent"; eventType is left as Event initializes it.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class AppLogConfigUpdateEvent extends Event{
    public AppLogConfigUpdateEvent(){
        id = "AppLogConfigUpdateEvent";
    }
}
