// Stand-in for the APM (Slardar) SDK's global configuration: context, user id, enabled and debug
// flags as the host app set them.
package com.bytedance.apm;

import android.content.Context;

public final class AppConfig {
    public static Context sContext;
    private static volatile boolean sEnabled = true;
    private static volatile boolean sDebugMode;
    private static volatile String sUserId;

    private AppConfig() {
    }

    public static boolean isEnabled() {
        return sEnabled;
    }

    public static boolean isDebugMode() {
        return sDebugMode;
    }

    public static String getUserId() {
        return sUserId;
    }
}
