// Stand-in for the crash SDK's device id lookup: the device id once known, else the configured one.
package com.bytedance.crash.device;

import android.content.Context;

import com.bytedance.crash.CrashSdk;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static String getDeviceId(Context context) {
        String id = CrashSdk.getRuntimeData().getDeviceId();
        return id != null ? id : CrashSdk.config.getDeviceId();
    }
}
