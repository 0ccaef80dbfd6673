package com.sollanor.fuport.effect.panel.recommend;

public final class EffectRecommendView$10 implements Runnable {
   final EffectRecommendView view;

   public EffectRecommendView$10(EffectRecommendView view) {
      this.view = view;
   }

   @Override
   public final void run() {
      // Clears all rows, the selection dot and the joined names and ids.
      view.clearItems();
   }
}
