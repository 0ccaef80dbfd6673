/*
 * Keeps the loading animation going while the view is still processing. When the running animation
 * ends in that state, it switches the view to the endlessly repeating loop resource.
 */
package com.sollanor.fuport.business.decorate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/*
 * 处理中状态下循环播放加载动画
 */
final class LoopOnProcessingListener extends AnimatorListenerAdapter {
   final SaveCircleView view;

   @Override
   public final void onAnimationEnd(Animator animation) {
      if (this.view.state == SaveCircleView.Stuas.processing) {
         this.view.cancelAnimation();
         this.view.setRepeatCount(-1);
         // Removing itself makes the switch happen once; after that the repeat count of -1 keeps
         // the loop running.
         this.view.removeAnimatorListener(this);
         SaveCircleView.playRawComposition(SaveCircleView.loadLoopRes, new ComposePlayCallback(this.view));
      }

   }

   LoopOnProcessingListener(SaveCircleView view) {
      this.view = view;
   }
}
