package com.sollanor.fuport.business.decorate;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieComposition;
import com.sollanor.fuport.business.animation.ShutterCallback;

/*
 * 动画加载完成后设置并只播放一次
 */
final class ComposeRepeatPlayCallback implements ShutterCallback {
   final SaveCircleView view;

   /**
    * Forces repeat count 0 before playing, so a -1 left by the loading loop does not carry over.
    */
   @Override
   public final void onLoaded(@NonNull LottieComposition composition) {
      this.view.setComposition(composition);
      this.view.setRepeatCount(0);
      this.view.playAnimation();
   }

   ComposeRepeatPlayCallback(SaveCircleView view) {
      this.view = view;
   }
}
