/*
 * Payload-free event with id "HideSettingRatioEvent", marked with the UI event type.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class HideSettingRatioEvent extends Event {
    public HideSettingRatioEvent(){
        id = "HideSettingRatioEvent";
        eventType = EventType.UI;
    }
}
