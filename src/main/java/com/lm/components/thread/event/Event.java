/*
 * Base for bus events: id selects the listeners in EventBus, and eventType (WORK unless a subclass
 * changes it) selects the thread they run on.
 */
package com.lm.components.thread.event;

public abstract class Event {
   protected Event.EventType eventType;
   protected String id;

   public Event() {
      this.eventType = Event.EventType.WORK;
   }

   public String getId() {
      return this.id;
   }

   public Event.EventType getEventType() {
      return this.eventType;
   }

   public static enum EventType {
      UI,
      WORK,
      ORIGINAL;
   }
}
