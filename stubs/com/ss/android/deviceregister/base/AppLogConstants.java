// Stand-in for the device register SDK's AppLogConstants (outside SDK, not served): the preference file names.
package com.ss.android.deviceregister.base;

public final class AppLogConstants {
    private static volatile boolean sAnonymous;

    private AppLogConstants() {
    }

    public static void setAnonymous(boolean anonymous) {
        sAnonymous = anonymous;
    }

    public static String getSPName() {
        return sAnonymous ? "applog_stats_anonymous" : "applog_stats";
    }

    public static String getDeviceParamsSpName() {
        return sAnonymous ? "device_register_params_anonymous" : "device_register_params";
    }
}
