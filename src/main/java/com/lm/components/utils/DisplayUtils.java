/*
 * Converts between dp and px with the density of Resources.getSystem(), which ignores any app or
 * activity configuration; results round to the nearest int.
 */
package com.lm.components.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * dp/px conversion with the display metrics of the system resources.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        // At density 2.75, 16dp gives 44px, and 100px converts back to 36dp.
        return Math.round(dp * metrics().density);
    }

    public static int dpToPx(int dp) {
        return dpToPx((float) dp);
    }

    public static int pxToDp(float px) {
        return Math.round(px / metrics().density);
    }

    public static int pxToDp(int px) {
        return pxToDp((float) px);
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }
}
