/*
 * Carries whether the effect panel was shown or hidden, as a UI-type event with a fixed id.
 */
package com.sollanor.fuport.effect;

import com.lm.components.thread.event.Event;

/**
 * @ClassName EffectPanelStatusEvent
 * @Description 特效面板状态事件
 */
public final class EffectPanelStatusEvent extends Event {
    public boolean isShow = false;

    public EffectPanelStatusEvent() {
        id = "EffectPanelStatusEvent";
        eventType = Event.EventType.UI;
    }
}
