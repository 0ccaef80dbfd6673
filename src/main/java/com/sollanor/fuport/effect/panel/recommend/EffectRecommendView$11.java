package com.sollanor.fuport.effect.panel.recommend;

import com.sollanor.fuport.common.effectstg.EffectInfo;

public final class EffectRecommendView$11 implements Runnable {
   final EffectRecommendView view;
   final EffectInfo info;
   final EffectItemView itemView;

   public EffectRecommendView$11(EffectRecommendView view, EffectInfo info, EffectItemView itemView) {
      this.view = view;
      this.info = info;
      this.itemView = itemView;
   }

   @Override
   public final void run() {
      // Only moves the dot to itemView's row; no event is dispatched and nothing is stored.
      view.selectItem(info.getEffectId(), itemView);
   }
}
