/*
 * Callback the bus invokes with each event whose id this listener was registered under.
 */
package com.lm.components.thread.event;

public interface EventListener {
   void onEvent(Event event);
}
