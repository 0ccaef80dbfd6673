/*
 * Carries a filter name, a subtitle and a direction string that starts as the next constant unless
 * the caller sets it to the previous one.
 */
package com.sollanor.fuport.filter.event;

import com.lm.components.thread.event.Event;

public final class FilterSwitchEvent extends Event {
    public static String DIRECTION_NEXT = "next";
    public static String DIRECTION_PRE = "pre";
    public String direction = DIRECTION_NEXT;
    public String filterName;
    public String filterSubtitle;

    public FilterSwitchEvent() {
        this.id = "FilterSwitchEvent";
    }
}
