/*
 * Process-wide publish/subscribe registry keyed by event id, with a copy-on-write listener list
 * per id in a concurrent map. post, publish and dispatch deliver identically. The event type
 * decides where listeners run: on the calling thread for ORIGINAL, on the main thread for UI, or
 * as separate ThreadPools tasks for WORK. register and unregister are aliases of addListener and
 * removeListener.
 */
package com.lm.components.thread.event;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.lm.components.threadpool.ThreadPools;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventBus {
   /**
    * Copy-on-write lets dispatch iterate while other threads add or remove listeners; each
    * iteration sees the list as it was when it began.
    */
   private final Map<String, CopyOnWriteArrayList<EventListener>> listenersByName;
   private Handler mUIHandler;

   private EventBus() {
      this.listenersByName = new ConcurrentHashMap<>();
      this.mUIHandler = new Handler(Looper.getMainLooper());
   }

   public static EventBus getInstance() {
      return EventBus.Holder.instance;
   }

   /** The one bus, under the names its callers use. */
   public static final EventBus instance = new EventBus();
   public static final EventBus INSTANCE = instance;

   public final boolean register(String eventId, EventListener listener) {
      return addListener(eventId, listener);
   }

   public final boolean unregister(String eventId, EventListener listener) {
      return removeListener(eventId, listener);
   }

   public final void post(@NonNull Event event) {
      dispatch(event);
   }

   public final void publish(@NonNull Event event) {
      dispatch(event);
   }

   public final boolean addListener(String eventId, @NonNull EventListener listener) {
      CopyOnWriteArrayList<EventListener> listeners = this.listenersByName.get(eventId);
      if (listeners == null) {
         // The lock plus the second get stop two threads that both saw null from each putting a
         // list, which would lose one thread's listener.
         synchronized (this.listenersByName) {
            listeners = this.listenersByName.get(eventId);
            if (listeners == null) {
               listeners = new CopyOnWriteArrayList<>();
               this.listenersByName.put(eventId, listeners);
            }
         }
      }

      // Duplicates are found by reference and still return true, so the result is true both for a
      // new add and for an existing one.
      for (EventListener listenerItem : listeners) {
         if (listenerItem == listener) {
            return true;
         }
      }

      return listeners.add(listener);
   }

   public final boolean removeListener(String eventId, @NonNull EventListener listener) {
      CopyOnWriteArrayList<EventListener> listeners = this.listenersByName.get(eventId);
      // Returns false when the id has no list or the listener is not in it; an emptied list stays
      // in the map.
      return listeners != null && listeners.remove(listener);
   }

   public final void dispatch(@NonNull final Event event) {
      CopyOnWriteArrayList<EventListener> listeners = this.listenersByName.get(event.getId());
      // An event whose id has no listeners is dropped; nothing is kept for listeners that register
      // later.
      if (listeners != null && !listeners.isEmpty()) {
         switch(event.getEventType()) {
         case ORIGINAL:
            for (EventListener listener : listeners) {
               this.invokeListener(event, listener);
            }
            break;
         case UI:
            // On the main thread, UI listeners run inline and their exceptions reach the caller;
            // from other threads each listener is posted separately and runs in a later main-loop
            // pass.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
               for (EventListener listener : listeners) {
                  listener.onEvent(event);
               }
            } else {
               for (final EventListener listener : listeners) {
                  this.mUIHandler.post(new Runnable() {
                     @Override
                     public final void run() {
                        listener.onEvent(event);
                     }
                  });
               }
            }
            break;
         case WORK:
            // Each listener becomes its own task named after the event id, so a slow listener does
            // not hold up the others.
            for (final EventListener listener : listeners) {
               ThreadPools.post(new Runnable() {
                  @Override
                  public final void run() {
                     EventBus.this.invokeListener(event, listener);
                  }
               }, "Event-onEvent-" + event.getId());
            }
            break;
         default:
            break;
         }

      }
   }

   private void invokeListener(final Event event, final EventListener listener) {
      try {
         listener.onEvent(event);
      } catch (Throwable e) {
         String.format("Event: %s type : %s maybe wrong !", event.id, event.eventType);
         // try once more on the main thread and ignore a second failure
         this.mUIHandler.post(new Runnable() {
            @Override
            public final void run() {
               try {
                  listener.onEvent(event);
               } catch (Throwable ignored) {
               }

            }
         });
      }

   }

   public static final class Holder {
      /**
       * The bus made when EventBus is loaded; reading it from here keeps the class loading order from
       * leaving EventBus.instance null.
       */
      public static EventBus instance = EventBus.instance;
   }
}
