package com.sollanor.fuport.effect.panel.recommend;

import com.sollanor.fuport.common.effectstg.EffectStruct;
import com.sollanor.fuport.effect.executor.EffectUpdateExecutor;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class EffectRecommendView$3 implements ObservableOnSubscribe<EffectStruct> {
   final EffectRecommendView view;

   public EffectRecommendView$3(EffectRecommendView view) {
      this.view = view;
   }

   @Override
   public final void subscribe(ObservableEmitter<EffectStruct> emitter) {
      // Emits the locally stored effect struct once and never signals completion.
      EffectUpdateExecutor executor = new EffectUpdateExecutor();
      EffectStruct struct = executor.getLocalStruct();
      emitter.onNext(struct);
   }
}
