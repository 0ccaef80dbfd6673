/*
 * Polls the configured device ID on the handler until it is usable, re-posting itself after
 * retryDelay while it is empty or "0". Once usable, it copies the ID into runtime data, where the
 * crash processors read it for the header.
 */
package com.bytedance.crash.task;

import android.os.Handler;
import android.text.TextUtils;

import com.bytedance.crash.CrashSdk;
import com.bytedance.crash.util.LogUtils;

public final class DeviceIdTask extends ScheduledTask {

    DeviceIdTask(Handler handler) {
        super(handler, 0, 15 * 1000);
    }

    @Override
    public final void run() {
        String deviceId = CrashSdk.config.getDeviceId();
        if (TextUtils.isEmpty(deviceId) || "0".equals(deviceId)) {
            postWithDelay(retryDelay);
            LogUtils.log("[DeviceIdTask] did is null, continue check.");
        } else {
            // 回写设备ID
            CrashSdk.getRuntimeData().setDeviceId(deviceId);
            LogUtils.log("[DeviceIdTask] did is " + deviceId);
        }
    }
}
