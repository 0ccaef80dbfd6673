// Stand-in for the splash-ad SDK's ListUtils (outside SDK, not served).
package com.ss.android.ad.splash.utils;

import java.util.Collection;

public final class ListUtils {
    private ListUtils() {
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }
}
