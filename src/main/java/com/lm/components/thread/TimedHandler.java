/*
 * Timer built on Handler: each message 0 reaching its looper calls TimerListener.onTick. In
 * repeating mode, the handler then schedules the next tick. Both start methods cancel first, so
 * only one schedule is pending at a time. idle is cleared by either start and set again only by
 * cancel.
 */
package com.lm.components.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class TimedHandler extends Handler {
   public boolean idle = true;
   long interval;
   TimedHandler.TimerListener listener;
   boolean repeating = false;

   public TimedHandler(Looper looper, TimedHandler.TimerListener listener) {
      super(looper);
      this.listener = listener;
   }

   @Override
   public final void handleMessage(Message msg) {
      if (this.listener != null) {
         this.listener.onTick();
      }

      if (this.repeating) {
         // Rescheduling after the tick makes the period interval plus onTick's run time: interval
         // 1000 and a 50 ms tick give ticks about 1050 ms apart.
         this.sendEmptyMessageDelayed(0, this.interval);
      }

   }

   public final void startOnce(long delay) {
      this.cancel();
      this.idle = false;
      this.repeating = false;
      this.sendEmptyMessageDelayed(0, delay);
   }

   public final void startRepeating(long delay, long interval) {
      this.cancel();
      this.idle = false;
      this.interval = interval;
      this.repeating = true;
      this.sendEmptyMessageDelayed(0, delay);
   }

   public final void cancel() {
      while(this.hasMessages(0)) {
         this.removeMessages(0);
      }

      this.repeating = false;
      this.idle = true;
   }

   public interface TimerListener {
      void onTick();
   }
}
