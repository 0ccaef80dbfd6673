package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class EffectSelectEvent extends Event {
    public String effectName;

    public String mGroupName;

    public long mEffectId;

    public int tabIndex;

    public String iconUrl;

    public String traceId;

    public int positionInTab;

    public int ratioLimited;

    public int smallIconType;

    public long tabId;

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

    /** Set by the effect panels from the chosen effect's info. */
    public boolean isSelected;

    public boolean isGame;

    public boolean isCollected;

    public boolean showShareEntry;

    public boolean isAr;

    public boolean isShareSticker;

    /** Set for a story template; reportName is the template's report name. */
    public boolean isTemplate;

    public String reportName;

    /** The effect's corner-mark name, reported with the effect. */
    public String effectTag;

    /** The decorate pages' name for isGame. */
    public boolean getShowGameEffect() {
        return isGame;
    }

    /** The effect's corner-mark type, which the decorate pages look up by. */
    public int getSmallIconType() {
        return smallIconType;
    }

    public EffectSelectEvent() {
        // The id reads EffectChangeEvent, not the class name; listeners must match that string.
        this.id = "EffectChangeEvent";
        this.eventType = EventType.UI;
    }
}
