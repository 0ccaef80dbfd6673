/*
 * Event with id "NetworkStateChangeEvent"; networkState starts at 0 and is assigned after
 * construction.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

/**
 * 网络状态改变event
 */
public final class NetworkStateChangeEvent extends Event {
    public int networkState = 0;

    public NetworkStateChangeEvent() {
        this.id = "NetworkStateChangeEvent";
    }
}
