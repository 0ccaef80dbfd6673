/*
 * Payload-free UI event whose id comes from the static ID field.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

/**
 * 隐藏滤镜
 */
public final class HideFilterPanelEvent extends Event {
    public static String ID = "hide_filter_panel_event";

    public HideFilterPanelEvent() {
        id = ID;
        eventType = EventType.UI;
    }
}
