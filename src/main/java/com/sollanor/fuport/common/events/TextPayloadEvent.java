/*
 * Event holding a single text string, with no constructor of its own.
 */
package com.sollanor.fuport.common.events;

import com.lm.components.thread.event.Event;

public final class TextPayloadEvent extends Event {
    public String text;
}
