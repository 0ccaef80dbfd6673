/*
 * Holds service listeners keyed by name; registering a name twice replaces the earlier listener.
 */
package com.bytedance.apm.battery.hook;

import java.util.HashMap;
import java.util.Map;

public final class ListenerRegistry {
    public Map<String, ServiceListener> listeners = new HashMap<>();

    public final void register(String name, ServiceListener listener) {
        this.listeners.put(name, listener);
    }
}
