/*
 * A UI-type event that carries a template panel's shown and hiding flags under a fixed id.
 */
package com.sollanor.fuport.effect.storypanel;

import com.lm.components.thread.event.Event;

public final class TemplatePanelStatusEvent extends Event {
    public boolean isShow = false;
    public boolean isHiding = false;

    public TemplatePanelStatusEvent() {
        id = "TemplatePanelStatusEvent";
        eventType = EventType.UI;
    }
}
