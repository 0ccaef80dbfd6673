/*
 * UI event with id "FsBtnOrBizBannerVisibleChangeEvent" carrying the visible flag passed to its
 * constructor.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class FsBtnOrBizBannerVisibleChangeEvent extends Event {

    public boolean visible;

    public FsBtnOrBizBannerVisibleChangeEvent(boolean visible) {
        id = "FsBtnOrBizBannerVisibleChangeEvent";
        this.visible = visible;
        eventType = EventType.UI;
    }
}
