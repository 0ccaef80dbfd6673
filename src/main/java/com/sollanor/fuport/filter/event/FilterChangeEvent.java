/*
 * Carries one filter change as public fields: category, checksum, resource id, type, version and
 * path. Visibility defaults to true and sort index to zero, and the event always reports itself as
 * a UI event.
 */
package com.sollanor.fuport.filter.event;

import com.lm.components.thread.event.Event;

public final class FilterChangeEvent extends Event {
    public String category;
    public String md5;
    public long resourceId;
    public int type;
    public long version;
    public String path;
    public boolean visible = true;
    public int sortIndex = 0;

    public FilterChangeEvent() {
        this.id = "FilterChangeEvent";
    }

    @Override
    public final Event.EventType getEventType() {
        return Event.EventType.UI;
    }
}
