package com.sollanor.fuport.effect.panel.recommend;

import com.lemon.faceu.sdk.utils.Logger2;

import io.reactivex.functions.Consumer;

public final class EffectRecommendView$2 implements Consumer {
   final EffectRecommendView view;

   public EffectRecommendView$2(EffectRecommendView view) {
      this.view = view;
   }

   @Override
   public final void accept(Object it) throws Exception {
      // Failure is only logged; dataManager stays as it was.
      Logger2.i(EffectRecommendView.TAG, "initEffectInfoManager failed");
   }
}
