/*
 * Event carrying a bar mode and a visibility flag. The no-argument constructor sets only the id,
 * which leaves barMode at 0 and eventType as Event initializes it. The int constructor stores
 * barMode and marks the event UI. In both cases visible stays false.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

/**
 * 特效滤镜bar
 */
public final class EffectOrFilterBarShowEvent extends Event {

    public int barMode;

    public boolean visible = false;

    public static int defaultShow = 0;

    public static int defaultMode = 1;

    public EffectOrFilterBarShowEvent() {
        this.id = "EffectOrFilterBarShowEvent";
    }

    public EffectOrFilterBarShowEvent(int barMode) {
        this.visible = false;
        this.barMode =  barMode;
        this.id = "EffectOrFilterBarShowEvent";
        this.eventType = EventType.UI;
    }
}
