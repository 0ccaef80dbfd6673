package com.sollanor.fuport.core.camera.setting;

import android.animation.Animator;

/**
 * Animator listener holding the layout; every callback is empty, and the marker passed in is never
 * kept.
 */
public final class CameraSettingLayout$10
    implements Animator.AnimatorListener
{
  final CameraSettingLayout layout;
  final CameraSettingLayout.LayoutMarker marker;

  public CameraSettingLayout$10(CameraSettingLayout layout, CameraSettingLayout.LayoutMarker marker) {
    this.layout = layout;
    this.marker = null;
  }

  public final void onAnimationCancel(Animator animator) {}

  public final void onAnimationEnd(Animator animator)
  {
  }

  public final void onAnimationRepeat(Animator animator) {}

  public final void onAnimationStart(Animator animator) {}
}
