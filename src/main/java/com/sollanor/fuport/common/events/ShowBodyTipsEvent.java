/*
 * UI event with id "ShowBodyTipsEvent" carrying tip text and an autoDismiss flag, both set by the
 * constructor.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class ShowBodyTipsEvent extends Event {
    public ShowBodyTipsEvent(String tipsText, boolean autoDismiss) {
        this.eventType = EventType.UI;
        this.id = "ShowBodyTipsEvent";
        this.mText = tipsText;
        this.autoDismiss = autoDismiss;
    }

    public String mText;

    public boolean autoDismiss;
}
