/*
 * UI event whose id comes from the static ID field, carrying the Activity given to the
 * constructor.
 */
package com.sollanor.fuport.common.events;

import android.app.Activity;

import com.lm.components.thread.event.Event;

public final class OnActivityResumeEvent extends Event {
    public static String ID = "OnActivityResumeEvent";

    public Activity activity;

    public OnActivityResumeEvent(Activity activity) {
        this.id = ID;
        this.eventType = EventType.UI;

        this.activity = activity;
    }
}
