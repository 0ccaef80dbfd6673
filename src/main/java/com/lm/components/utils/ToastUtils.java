/*
 * Builds Toast objects through Toast.makeText without showing them. makeToast, makeTextById and
 * makeTextRes are further names for the one-argument makeText, which always uses LENGTH_SHORT.
 */
package com.lm.components.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Makes short toasts from a string resource or text; the caller shows them.
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static Toast makeText(Context context, int resId) {
        return Toast.makeText(context, resId, Toast.LENGTH_SHORT);
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        // Only this overload lets the caller choose the duration, such as Toast.LENGTH_LONG.
        return Toast.makeText(context, text, duration);
    }

    public static Toast makeToast(Context context, int resId) {
        return makeText(context, resId);
    }

    public static Toast makeTextById(Context context, int resId) {
        return makeText(context, resId);
    }

    public static Toast makeTextRes(Context context, int resId) {
        return makeText(context, resId);
    }
}
