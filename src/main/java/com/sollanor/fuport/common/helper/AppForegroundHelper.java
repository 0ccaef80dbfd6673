/*
 * onAppForeground writes the appForeground flag on FuCore.instance. While that instance is null, a
 * call changes nothing and throws nothing.
 */
package com.sollanor.fuport.common.helper;

import android.content.Context;

import com.sollanor.fuport.common.appstate.FuCore;

/** What the camera page does when it comes back into view with the app: the app counts as in front again. */
public final class AppForegroundHelper {
    private AppForegroundHelper() {
    }

    public static void onAppForeground(Context context) {
        if (FuCore.instance != null) {
            FuCore.instance.appForeground = true;
        }
    }
}
