// Stand-in for the crash SDK's map helper.
package com.bytedance.crash.runtime;

import java.util.Map;

public final class MapUtils {
    private MapUtils() {
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
