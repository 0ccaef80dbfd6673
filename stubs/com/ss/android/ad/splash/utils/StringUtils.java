// Stand-in for the splash-ad SDK's StringUtils (outside SDK, not served).
package com.ss.android.ad.splash.utils;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
