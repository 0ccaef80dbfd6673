/*
 * Payload-free event with id "HideSettingContentEvent", marked with the UI event type.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class HideSettingContentEvent extends Event {
    public HideSettingContentEvent(){
        id = "HideSettingContentEvent";
        eventType = EventType.UI;
    }
}
