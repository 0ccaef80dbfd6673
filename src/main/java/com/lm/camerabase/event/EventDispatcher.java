/*
 * Process-wide singleton that delivers an Event to each EventListener in the public listeners list
 * for the event's mId, in list order, while holding the static LOCK. Each listener runs even if an
 * earlier one returns true, because the result is ignored.
 */
package com.lm.camerabase.event;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public final class EventDispatcher {

    public static final Object LOCK = new Object();
    public static final EventDispatcher INSTANCE = new EventDispatcher();
    public Map<String, LinkedList<EventListener>> listeners;

    private EventDispatcher() {
        listeners = new HashMap<>();
    }

    public final void dispatch(Event event) {
        synchronized (LOCK) {
            String id = event.mId;
            LinkedList<EventListener> entryListeners = listeners.get(id);
            if (entryListeners != null) {
                for (EventListener listener : entryListeners) {
                    listener.onEvent(event);
                }
            }
        }
    }
}
