/*
 * Event holding a string resource id, marked with StringRes, and a color, with no constructor of
 * its own.
 */
package com.sollanor.fuport.common.events;

import androidx.annotation.StringRes;

import com.lm.components.thread.event.Event;

public final class StringResEvent extends Event {
    /**
     * string resource id
     */
    @StringRes
    public int stringResId;

    public int color;
}
