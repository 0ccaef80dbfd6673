// Stand-in for the ss common utility's ToolUtils (outside SDK, not served): the name of the running process,
// as the tree's ProcessUtils finds it.
package com.ss.android.common.util;

import android.content.Context;

public final class ToolUtils {
    private ToolUtils() {
    }

    public static String getCurProcessName(Context context) {
        return ProcessUtils.getCurrentProcessName(context);
    }
}
