/*
 * UI event with id "ShutterBtnVisibleEvent" carrying the visible flag passed to its constructor.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class ShutterBtnVisibleEvent extends Event{
    public boolean visible;

    public ShutterBtnVisibleEvent(boolean visible) {
        id = "ShutterBtnVisibleEvent";
        this.visible = visible;
        this.eventType = EventType.UI;
    }
}
