/*
 * Gives every status bar strategy the same height lookup, which finds the resource by name at run
 * time.
 */
package com.sollanor.fuport.uimodule.statusbar;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;

/**
 * Shared part of the strategies: the status bar height is the platform's status_bar_height
 * dimension, 0 where the platform has none.
 */
abstract class StatusBarStrategyBase implements StatusBarStrategy {

    @Override
    public int getStatusBarHeight(@NonNull Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the name is unknown, and that case gives a height of 0.
        int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? resources.getDimensionPixelSize(resId) : 0;
    }
}
