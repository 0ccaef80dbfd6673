/*
 * Event holding a platform type and a platform name, with no constructor of its own.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class PlatformEvent extends Event {
    public int platformType;
    public String platform;
}
