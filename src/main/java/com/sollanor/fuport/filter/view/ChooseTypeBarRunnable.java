/*
 * Posted task that turns item clicks back on in a ChooseTypeBar's adapter and does nothing if the
 * bar has no adapter yet.
 */
package com.sollanor.fuport.filter.view;

public final class ChooseTypeBarRunnable implements Runnable {
   final ChooseTypeBar bar;

   public ChooseTypeBarRunnable(ChooseTypeBar bar) {
      this.bar = bar;
   }

   @Override
   public final void run() {
      if (this.bar.adapter != null) {
         this.bar.adapter.setClickAble(true);
      }
   }
}
