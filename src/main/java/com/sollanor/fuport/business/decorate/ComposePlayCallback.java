package com.sollanor.fuport.business.decorate;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieComposition;
import com.sollanor.fuport.business.animation.ShutterCallback;

/*
 * 动画加载完成后设置并播放
 */
final class ComposePlayCallback implements ShutterCallback {
   final SaveCircleView view;

   /**
    * Sets the loaded composition, then plays it. The repeat count is left as the caller set it.
    */
   @Override
   public final void onLoaded(@NonNull LottieComposition composition) {
      this.view.setComposition(composition);
      this.view.playAnimation();
   }

   ComposePlayCallback(SaveCircleView view) {
      this.view = view;
   }
}
