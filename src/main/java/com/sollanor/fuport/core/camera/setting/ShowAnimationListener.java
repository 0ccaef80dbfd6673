/*
 * Show-animation counterpart of HideAnimationListener that keeps a reference to the panel but
 * takes no action on any animator callback.
 */
package com.sollanor.fuport.core.camera.setting;

import android.animation.Animator;

/**
 * Animator listener holding the layout; every callback is empty, and the marker passed in is never
 * kept.
 */
public final class ShowAnimationListener
    implements Animator.AnimatorListener
{
  final CameraSettingLayout layout;
  final CameraSettingLayout.LayoutMarker marker;

  public ShowAnimationListener(CameraSettingLayout layout, CameraSettingLayout.LayoutMarker marker) {
    this.layout = layout;
    this.marker = null;
  }

  public final void onAnimationCancel(Animator animator) {}

  /**
   * Nothing happens when the show animation ends; the panel is left as the animation finished it.
   */
  public final void onAnimationEnd(Animator animator)
  {
  }

  public final void onAnimationRepeat(Animator animator) {}

  public final void onAnimationStart(Animator animator) {}
}
