/*
 * Static capability checks, read from the ActivityManager's low-RAM flag and from the platform API
 * level.
 */
package com.lemon.faceu.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    /** Whether the device can take the heavier capture modes (HD): false on a low-RAM device. */
    public static boolean isDeviceSupported(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager counts as unsupported instead of failing.
        return am != null && !am.isLowRamDevice();
    }

    /** Whether recorded frames can be read back through an ImageReader (API 21 and up). */
    public static boolean isFilterReaderSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
