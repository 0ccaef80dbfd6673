/*
 * Wraps an optional dismiss listener and forwards onDismiss to it. A null listener makes the call
 * a no-op, and the held presenter is not used on dismiss.
 */
package com.sollanor.fuport.core.camera.setting;

public final class PresenterDismissListener implements CameraSettingLayout.DismissListener {


  final CameraSettingPresenter presenter;
  final CameraSettingLayout.DismissListener listener;

  public PresenterDismissListener(CameraSettingPresenter presenter, CameraSettingLayout.DismissListener listener) {
    this.presenter = presenter;
    this.listener = listener;
  }

  @Override public void onDismiss() {
    if (listener != null) {
      listener.onDismiss();
    }
  }

}
