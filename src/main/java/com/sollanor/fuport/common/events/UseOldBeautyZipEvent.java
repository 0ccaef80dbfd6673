/*
 * UI event with id "UseOldBeautyZipEvent" holding keepOld and keepBackup flags, both false until a
 * caller sets them.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class UseOldBeautyZipEvent extends Event {
    public boolean keepOld;

    public boolean keepBackup;

    public UseOldBeautyZipEvent() {
        this.id = "UseOldBeautyZipEvent";
        this.eventType = EventType.UI;
    }
}
