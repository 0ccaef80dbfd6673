package com.sollanor.fuport.effect.panel.recommend;

import com.sollanor.fuport.common.effectstg.EffectStgManager;
import com.sollanor.fuport.common.effectstg.EffectStruct;
import com.sollanor.fuport.effect.panel.data.EffectInfoManager;

import io.reactivex.functions.Consumer;

public final class EffectRecommendView$12 implements Consumer {
   final EffectRecommendView view;

   public EffectRecommendView$12(EffectRecommendView view) {
      this.view = view;
   }

   @Override
   public final void accept(Object o) throws Exception {
      EffectStruct it = (EffectStruct) o;
      // A null struct leaves dataManager as it was.
      if (it != null) {
         // Builds and attaches the manager, then registers the view. onDetachedFromWindow undoes
         // all three, so this must run again after a reattach.
         view.dataManager = new EffectInfoManager(it, EffectStgManager.getInstance());
         view.dataManager.attach();
         view.dataManager.addListener(view);
      }

   }
}
