package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class EffectSelectEvent extends Event {
    public String effectPath;

    public String mGroupName;

    public long mEffectId;

    public int effectType;

    public String groupLabel;

    public String effectName;

    public int effectLevel;

    public int startIndex;

    public int endIndex;

    public long durationMs;

    /**
     * All fields start at Java defaults; senders fill only those they need.
     */
    public boolean cancel;

    public boolean removeEffect;

    public boolean hideCategoryPanel;

    public boolean composerChanged;

    public boolean notClosable;

    public boolean updateBlocked;

    public boolean effectUpdated;

    public boolean sameAsApplied;

    public EffectSelectEvent() {
        // The id reads EffectChangeEvent, not the class name; listeners must match that string.
        this.id = "EffectChangeEvent";
        this.eventType = EventType.UI;
    }
}
