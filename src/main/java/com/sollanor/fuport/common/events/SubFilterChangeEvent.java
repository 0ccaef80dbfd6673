/*
 * Event with id "SubFilterChangeEvent" describing a filter change; applyNow starts true and every
 * other field is assigned after construction.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class SubFilterChangeEvent extends Event {

    public boolean applyNow = true;

    public int type;

    public int filterLevel;

    public long filterId;

    public String path;

    /**
     * 分类
     */
    public String category;

    public long subId;

    public SubFilterChangeEvent() {
        this.id = "SubFilterChangeEvent";
    }
}
