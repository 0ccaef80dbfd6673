/*
 * Loads a composition into the save view and leaves it resting at its first frame: the repeat
 * count is cleared and progress is set to 0, with no play call.
 */
package com.sollanor.fuport.business.decorate;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieComposition;
import com.sollanor.fuport.business.animation.ShutterCallback;

/*
 * 动画加载完成后设置并停在第一帧
 */
final class ComposeResetCallback implements ShutterCallback {
   final SaveCircleView view;

   @Override
   public final void onLoaded(@NonNull LottieComposition composition) {
      this.view.setComposition(composition);
      this.view.setRepeatCount(0);
      this.view.setProgress(0.0F);
   }

   ComposeResetCallback(SaveCircleView view) {
      this.view = view;
   }
}
