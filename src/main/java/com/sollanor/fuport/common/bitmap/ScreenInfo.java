/*
 * Collects screen helpers: live size queries against the app context's default display,
 * per-channel color blending, dp conversion, walking ContextWrapper chains to reach an Activity,
 * navigation bar height, and fixed orientation-to-degrees tables. The public static fields are
 * plain storage that callers fill; nothing here computes them.
 */
package com.sollanor.fuport.common.bitmap;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.sollanor.fuport.common.appstate.FuCore;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.utils.DisplayUtils;

public final class ScreenInfo {
    private static int DEFAULT_DELAY_MS = 1000;
    /**
     * Nothing in this class assigns it; getCachedHeight only reads whatever a caller stored.
     */
    public static int cachedHeight;
    public static float density;
    public static int screenCache;
    public static int screenFlag;
    /** Screen size in dp, set once at launch. */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Measured fresh in pixels on each call, unlike the screenWidth field.
     */
    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    /**
     * getMetrics reports the app's usable display area, which can leave out system bars such as
     * the navigation bar.
     */
    public static DisplayMetrics getDisplayMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) FuCore.mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    public static int getCachedHeight() {
        return cachedHeight;
    }

    public static void vibrate(Activity act) {
        Vibrator vibrator = (Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(100);
        }
    }

    /**
     * Each channel is interpolated linearly and rounded by adding 0.5 before truncating, so ratio
     * 0 gives color1 and ratio 1 gives color2. For example, red 0 to 255 at ratio 0.5 gives 127.5
     * + 0.5 = 128.
     */
    public static int blendColors(int color1, int color2, float ratio) {
        int red1 = Color.red(color1);
        int blue1 = Color.blue(color1);
        int green1 = Color.green(color1);
        int alpha1 = Color.alpha(color1);
        int red2 = Color.red(color2);
        int blue2 = Color.blue(color2);
        int green2 = Color.green(color2);
        int alpha2 = Color.alpha(color2);
        int red = (int) (red1 + ((double) ((red2 - red1) * ratio) + 0.5));
        int green = (int) (green1 + ((double) ((green2 - green1) * ratio) + 0.5));
        int blue = (int) (blue1 + ((double) ((blue2 - blue1) * ratio) + 0.5));
        int alpha = (int) (alpha1 + ((double) ((alpha2 - alpha1) * ratio) + 0.5));
        return Color.argb(alpha, red, green, blue);
    }

    public static int dpToPx(float dpValue) {
        return DisplayUtils.dpToPx(dpValue);
    }

    /**
     * Follows getBaseContext from the view's context. It returns null for a null view, or when a
     * context that is neither an Activity nor a ContextWrapper is reached, which is also logged.
     */
    public static Activity findActivity(View viewTree) {
        for (Context context = viewTree != null ? viewTree.getContext() : null; context != null; context = ((ContextWrapper) context).getBaseContext()) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            if (!(context instanceof ContextWrapper)) {
                Logger.w("ViewUtils", "find non-ContextWrapper in view: " + context);
                return null;
            }
        }
        return null;
    }

    /**
     * Same walk as findActivity, but starting from a given Context.
     */
    public static Activity findActivityFromContext(Context context) {
        Context current = context;
        while (current != null) {
            if (current instanceof Activity) {
                return (Activity) current;
            }
            if (!(current instanceof ContextWrapper)) {
                Logger.w("ViewUtils", "find non-ContextWrapper in view: " + current);
                return null;
            }
            current = ((ContextWrapper) current).getBaseContext();
        }
        return null;
    }

    /**
     * getRealMetrics includes system bars on API 17 and later; older releases fall back to the
     * usable height. A null context uses the app context.
     */
    public static int getRealScreenHeight(Context context) {
        if (context == null) {
            context = FuCore.mContext;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealMetrics(outMetrics);
            } else {
                display.getMetrics(outMetrics);
            }
            return outMetrics.heightPixels;
        }
        return getDisplayMetrics().heightPixels;
    }

    /**
     * Returns the gap between the real and usable heights; for example, 2340 real and 2210 usable
     * give 130. A null context gives 0.
     */
    public static int getNavigationBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        int realScreenHeight = getRealScreenHeight(context);
        int windowScreenHeight = getDisplayMetrics().heightPixels;
        if (realScreenHeight == windowScreenHeight) {
            return 0;
        }
        return realScreenHeight - windowScreenHeight;
    }

    /**
     * Orientation codes 0, 2 and 3 map to -90, -270 and -180, and any other code maps to 0. Each
     * result is getRotation's value minus 360, so both name the same angle.
     */
    public static int getInverseRotation(int orientation) {
        if (orientation == 0) {
            return -90;
        }
        if (orientation == 2) {
            return -270;
        }
        return orientation == 3 ? -180 : 0;
    }

    /**
     * Codes 0, 2 and 3 map to 270, 90 and 180 degrees; any other code gives 0.
     */
    public static int getRotation(int orientation) {
        if (orientation == 0) {
            return 270;
        }
        if (orientation == 2) {
            return 90;
        }
        return orientation == 3 ? 180 : 0;
    }
}
