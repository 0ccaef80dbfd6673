/*
 * Event with id "ShootActionEvent"; actionType and timestamp start at -1 and enabled starts true
 * until a caller sets them.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class ShootActionEvent extends Event {
    public ShootActionEvent() {
        id = "ShootActionEvent";
    }

    public int actionType = -1;
    public boolean enabled = true;
    public long timestamp = -1;
}
