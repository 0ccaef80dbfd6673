/*
 * UI event whose id comes from the static ID field, carrying an int type and an icon URL, both set
 * by the constructor.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class SettingsUpdateEvent extends Event {
    public static String ID = "event_effect_filter_icon_change";
    public int type;
    public String iconUrl;

    public SettingsUpdateEvent(int type, String iconUrl) {
        this.id = ID;
        this.type = type;
        this.iconUrl = iconUrl;
        this.eventType = EventType.UI;
    }
}
