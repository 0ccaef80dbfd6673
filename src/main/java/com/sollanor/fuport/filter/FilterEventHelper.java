/*
 * Holds a static panelReady flag, set by both controllers' init, and posts events to the shared
 * EventBus instance.
 */
package com.sollanor.fuport.filter;

import com.lm.components.thread.event.Event;
import com.lm.components.thread.event.EventBus;

public final class FilterEventHelper {
    public static boolean panelReady = false;

    public static final void postEvent(Event event) {
        EventBus.Holder.instance.dispatch(event);

    }
}
