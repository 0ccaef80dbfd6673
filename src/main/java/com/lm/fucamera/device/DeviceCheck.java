/*
 * Detects one device by case-insensitive manufacturer and a model substring.
 */
package com.lm.fucamera.device;

import android.os.Build;

public final class DeviceCheck {

    public static boolean isOppoR7Plus() {
        return Build.MANUFACTURER.equalsIgnoreCase("oppo")
            && Build.MODEL.contains("R7Plust");

    }
}
