/*
 * Used below KitKat: both calls return at once and leave the status bar untouched.
 */
package com.sollanor.fuport.uimodule.statusbar;

import android.app.Activity;

public final class LegacyStatusBarStrategy extends StatusBarStrategyBase {

    @Override
    public final void setStatusBarColor(Activity context, int colorId) {
    }

    @Override
    public final void setLightStatusBar(Activity context) {
    }
}
