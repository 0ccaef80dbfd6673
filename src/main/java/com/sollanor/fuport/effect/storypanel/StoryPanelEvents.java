/*
 * Sends an event to the shared EventBus instance; postEvent is a static wrapper around dispatch.
 */
package com.sollanor.fuport.effect.storypanel;

import com.lm.components.thread.event.Event;
import com.lm.components.thread.event.EventBus;

public final class StoryPanelEvents {
    private static boolean unusedFlag;

    public static void postEvent(Event event) {
        EventBus.INSTANCE.dispatch(event);
    }
}
