/*
 * Turns off two push features through the PushSettingManager singleton, the job service and the
 * daemon monitor, each by notifying false for the given context.
 */
package com.lm.components.push.manager;

import android.content.Context;

import com.ss.android.pushmanager.client.PushSettingManager;

public final class PushSettings {
  public static void disableJobService(Context context) {
    PushSettingManager.getInstance().notifyAllowPushJobService(context, false);
  }
  public static void disableDaemonMonitor(Context context) {
    PushSettingManager.getInstance()
      .notifyAllowPushDaemonMonitor(context, false);
  }
}
