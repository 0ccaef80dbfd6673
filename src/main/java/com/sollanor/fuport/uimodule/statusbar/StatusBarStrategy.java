/*
 * Per-SDK contract for coloring the status bar, switching it to light mode and reading its height,
 * picked by StatusBarHelper.
 */
package com.sollanor.fuport.uimodule.statusbar;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;

interface StatusBarStrategy {

    void setStatusBarColor(@NonNull Activity context, @ColorRes int colorId);

    void setLightStatusBar(@NonNull Activity context);

    int getStatusBarHeight(@NonNull Context context);
}
