// Stand-in for the crash SDK's file descriptor helper: reads /proc/self/fd (count and targets).
package com.bytedance.crash.util;

import java.io.File;
import java.io.IOException;

public final class FdUtils {
    private static volatile String[] sCached;

    private FdUtils() {
    }

    private static String[] list() {
        String[] names = sCached;
        if (names == null) {
            names = new File("/proc/self/fd").list();
            sCached = names = names != null ? names : new String[0];
        }
        return names;
    }

    public static int getFdCount() {
        return list().length;
    }

    public static String getFdList() {
        StringBuilder sb = new StringBuilder();
        for (String name : list()) {
            String target;
            try {
                target = new File("/proc/self/fd", name).getCanonicalPath();
            } catch (IOException e) {
                target = "?";
            }
            sb.append(name).append(" -> ").append(target).append('\n');
        }
        return sb.toString();
    }

    public static void reset() {
        sCached = null;
    }
}
