// Stand-in for the ALog SDK's ProcessUtils: the name of the running process (the tree's
// com.ss.android.common.util.ProcessUtils finds it), or the package name when it can't be found.
package com.ss.android.agilelogger.utils;

import android.content.Context;

public final class ProcessUtils {
    private ProcessUtils() {
    }

    public static String getCurrentProcessName(Context context) {
        String name = com.ss.android.common.util.ProcessUtils.getCurrentProcessName(context);
        return name != null ? name : context.getPackageName();
    }
}
