// Stand-in for the ss night mode manager (outside SDK, not served): the app has no night mode switch
// of its own, so this follows the system's dark theme.
package com.ss.android.night;

import android.content.res.Configuration;
import android.content.res.Resources;

public final class NightModeManager {
    private NightModeManager() {
    }

    public static boolean isNightMode() {
        return (Resources.getSystem().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }
}
