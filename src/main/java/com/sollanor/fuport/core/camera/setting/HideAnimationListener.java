/*
 * Hide-animation callback that pairs a settings panel with an optional dismiss listener. Only the
 * end of the animation acts: it detaches the panel and then notifies the listener.
 */
package com.sollanor.fuport.core.camera.setting;

import android.animation.Animator;

/**
 * Animator listener that removes the panel from its parent when the animation ends, then notifies
 * the optional dismiss listener.
 */
public final class HideAnimationListener
    implements Animator.AnimatorListener
{
  final CameraSettingLayout layout;
  /**
   * May be null; onAnimationEnd checks it before calling.
   */
  final CameraSettingLayout.DismissListener dismissListener;

  public HideAnimationListener(CameraSettingLayout layout, CameraSettingLayout.DismissListener dismissListener) {
    this.layout = layout;
    this.dismissListener = dismissListener;
  }

  /**
   * Nothing happens on cancel. Android still calls onAnimationEnd after a cancel, so the panel is
   * removed there.
   */
  public final void onAnimationCancel(Animator animator) {}

  public final void onAnimationEnd(Animator animator)
  {
    // The view is detached before the callback runs, so the listener sees the panel already gone.
    layout.removeSelf();
    if (dismissListener != null) {
      dismissListener.onDismiss();
    }
  }

  public final void onAnimationRepeat(Animator animator) {}

  public final void onAnimationStart(Animator animator) {}
}
