// Stand-in for the splash-ad SDK's ToolUtils (outside SDK, not served): whether an installed app handles an intent.
package com.ss.android.ad.splash.utils;

import android.content.Context;
import android.content.Intent;

public final class ToolUtils {
    private ToolUtils() {
    }

    public static boolean isInstalledApp(Context context, Intent intent) {
        return context != null && intent != null
                && !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
