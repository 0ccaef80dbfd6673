// Stand-in for the device register SDK's DeviceRegisterConfig (outside SDK, not served): registration settings.
package com.ss.android.deviceregister.core;

public final class DeviceRegisterConfig {
    static volatile boolean sAntiCheating;
    static volatile String[] sRegisterUrls = new String[0];
    static volatile boolean sInitWithActivity;

    private DeviceRegisterConfig() {
    }

    public static void setAntiCheatingSwitch(boolean on) {
        sAntiCheating = on;
    }

    public static void setDeviceRegisterURL(String[] urls) {
        sRegisterUrls = urls == null ? new String[0] : urls;
    }

    public static void setInitWithActivity(boolean withActivity) {
        sInitWithActivity = withActivity;
    }
}
