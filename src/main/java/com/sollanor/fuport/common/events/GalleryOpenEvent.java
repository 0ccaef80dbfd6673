/*
 * An Event subclass whose constructor only sets its id to its class name.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class GalleryOpenEvent extends Event {

    public GalleryOpenEvent() {
        this.id = "GalleryOpenEvent";
    }
}
