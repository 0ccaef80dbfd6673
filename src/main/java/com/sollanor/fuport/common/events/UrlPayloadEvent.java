/*
 * Event holding a single url string, with no constructor of its own.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class UrlPayloadEvent extends Event {
    public String url;
}
