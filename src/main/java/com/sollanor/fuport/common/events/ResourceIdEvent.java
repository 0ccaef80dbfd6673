/*
 * Event holding a single resourceId int, with no constructor of its own.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class ResourceIdEvent extends Event {
    public int resourceId;
}
