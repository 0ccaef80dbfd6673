package com.ss.android.common.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.ss.android.common.ui.view.SuperToast;

/**
 * Handy Toast util.
 *
 * It requires a Context parameter, could be Activity or Application Context.
 *
 * It will convert the passed in Context into Application Context, so you're free of Context
 * leak :)
 *
 * In order to avoid dropping too many Toasts, all toasts are using one static instance.
 */
public class ToastUtils {
    /**
     * A single shared toast: showing a new one cancels the previous one. It is only touched on the
     * main thread.
     */
    private static SuperToast mToast;

    // since handler within Toast requires enclosing thread has a looper, mHandlerPost is used
    // to make sure Toast operations always happen in main thread where we know it has looper
    private static Handler mHandlerPost = new Handler(Looper.getMainLooper());

    /**
     * Passed to SuperToast as the duration for toasts with an icon.
     */
    private static final int LENGTH_WITH_ICON = 1500;

    // block init
    private ToastUtils() {}

    public static void showToast(final Context context, @StringRes final int strResId) {
        showToast(context, strResId, 0);
    }

    public static void showToast(final Context context, final String msgStr) {
        showToastWithDuration(context, msgStr, Toast.LENGTH_SHORT);
    }

    /**
     * Shows the toast with an icon and the LENGTH_WITH_ICON duration. A resource id of 0 or less
     * means no text or no icon.
     */
    public static void showToast(final Context context, @StringRes final int msg, @DrawableRes final int resId){
        showToast(context, msg, resId, LENGTH_WITH_ICON);
    }

    public static void showToast(final Context context, @StringRes final int msg, @DrawableRes final int resId, final int duration){
        if (context == null) {
            return;
        }

        String text = "";
        Drawable icon = null;
        // Resource ids of 0 or less are treated as absent, leaving empty text rather than
        // throwing.
        if (msg > 0) {
            text = context.getString(msg);
        }

        if (resId > 0) {
            icon = context.getResources().getDrawable(resId);
        }
        showToastWithDuration(context, text, icon, duration);
    }

    public static void showToast(final Context context, final String msg, final Drawable drawable){
        showToastWithDuration(context, msg, drawable, LENGTH_WITH_ICON);

    }

    public static void showLongToast(final Context context, @StringRes final int strResId) {
        if (context == null) {
            return;
        }

        String text = "";
        if (strResId > 0) {
            text = context.getString(strResId);
        }

        showLongToast(context, text);
    }

    public static void showLongToast(final Context context, final String msgStr) {
        showToastWithDuration(context, msgStr, Toast.LENGTH_LONG);
    }

    public static void showToastWithDuration(final Context context, final String msgStr, final int duration) {
        showToastWithDuration(context, msgStr, null, duration);
    }

    public static void showToastWithDuration(final Context context, final String msgStr, final Drawable icon, final int duration) {
        if (context == null) {
            return;
        }
        // The application context is captured so the posted task does not hold an Activity.
        final Context finalContext = context.getApplicationContext();
        // Posting keeps every toast operation on the main looper, even when the call comes from
        // the main thread, so calls run in the order they were made.
        mHandlerPost.post(new Runnable() {
            @Override
            public void run() {
                // Cancelling first means the newest request replaces any toast still on screen
                // instead of queueing behind it.
                if (mToast != null) {
                    mToast.cancel();
                }

                mToast = SuperToast.makeText(finalContext, msgStr, duration);
                mToast.setGravity(Gravity.CENTER);
                mToast.setIcon(icon);
                mToast.show();
            }
        });
    }

    /**
     * Cancelling is also posted, so it runs after any show request made before it.
     */
    public static void cancel() {
        mHandlerPost.post(new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.cancel();
                }
            }
        });
    }
}
