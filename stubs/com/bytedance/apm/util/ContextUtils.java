// Stand-in for the APM SDK's context helper: the application context when there is one.
package com.bytedance.apm.util;

import android.content.Context;

public final class ContextUtils {
    private ContextUtils() {
    }

    public static Context resolveContext(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }
}
