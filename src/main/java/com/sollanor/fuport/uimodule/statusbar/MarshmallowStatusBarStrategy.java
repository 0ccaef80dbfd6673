/*
 * Adds dark status bar icons on M and later, and inherits the Lollipop color logic unchanged.
 */
package com.sollanor.fuport.uimodule.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.M)
final class MarshmallowStatusBarStrategy extends LollipopStatusBarStrategy {

    @Override
    public final void setLightStatusBar(@NonNull Activity context) {
        // Sets the flags outright, which drops the layout flags that setStatusBarColor applied.
        context.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
