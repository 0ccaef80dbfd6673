// Stand-in for the push SDK's PushSettingManager (outside SDK, not served; the push service is not
// rebuilt): keeps the two switches the app sets in SharedPreferences.
package com.ss.android.pushmanager.client;

import android.content.Context;

public final class PushSettingManager {
    private static final PushSettingManager INSTANCE = new PushSettingManager();

    private PushSettingManager() {
    }

    public static PushSettingManager getInstance() {
        return INSTANCE;
    }

    public void notifyAllowPushJobService(Context context, boolean allow) {
        context.getSharedPreferences("push_setting", Context.MODE_PRIVATE).edit()
                .putBoolean("allow_push_job_service", allow).apply();
    }

    public void notifyAllowPushDaemonMonitor(Context context, boolean allow) {
        context.getSharedPreferences("push_setting", Context.MODE_PRIVATE).edit()
                .putBoolean("allow_push_daemon_monitor", allow).apply();
    }
}
