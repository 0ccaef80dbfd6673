// Stand-in for the ss common utility's DeviceUtils (outside SDK, not served): the status bar height and the maker
// checks the immersed status bar needs. MIUI's own dark status bar switch is not rebuilt; the
// platform's light-status-bar flag, which its caller sets, covers current MIUI.
package com.ss.android.common.util;

import android.content.Context;
import android.os.Build;
import android.view.Window;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isMiui() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static void setMiuiStatusBarDarkMode(boolean darkMode, Window window) {
    }
}
