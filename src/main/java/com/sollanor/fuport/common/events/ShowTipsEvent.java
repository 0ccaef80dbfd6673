/*
 * UI event with id "ShowTipsEvent" carrying text and a length from the constructor.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

/**
 * 提示 event
 */
public final class ShowTipsEvent extends Event {

    public ShowTipsEvent(String content, int length) {
        this.id = "ShowTipsEvent";
        this.mText = content;
        // The style is fixed here and the offset starts at 0; both fields are public, so callers
        // can change them after construction.
        this.tipsStyle = 0xFFFF7A7A;
        this.mLength = length;
        this.tipsOffset  = 0;
        this.eventType = EventType.UI;
    }

    /**
     * 提示语
     */
    public String mText;

    public int tipsStyle;

    public int mLength;

    public int tipsOffset;
}
