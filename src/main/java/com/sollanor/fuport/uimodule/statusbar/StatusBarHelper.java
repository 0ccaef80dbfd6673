/*
 * Static facade that picks one status bar strategy by SDK level when the class loads and forwards
 * all three calls to it. Checks run from newest to oldest, so an API 22 device gets the Lollipop
 * strategy, whose setLightStatusBar does nothing. Below KitKat, the color and light-status calls
 * do nothing.
 */
package com.sollanor.fuport.uimodule.statusbar;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;

public final class StatusBarHelper {

    private static StatusBarStrategy impl;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            impl = new MarshmallowStatusBarStrategy();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            impl = new LollipopStatusBarStrategy();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            impl = new KitKatStatusBarStrategy();
        } else {
            impl = new LegacyStatusBarStrategy();
        }
    }

    public static void setStatusBarColor(@NonNull Activity context, @ColorRes int colorId) {
        impl.setStatusBarColor(context, colorId);
    }

    public static void setLightStatusBar(@NonNull Activity context) {
        impl.setLightStatusBar(context);
    }

    public static int getStatusBarHeight(@NonNull Context context) {
        return impl.getStatusBarHeight(context);
    }

}
