/*
 * Finds the activity behind a view's context and nulls a reflected field only when its value is a
 * View belonging to a given activity.
 */
package com.sollanor.fuport.decorate.leak;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.bytedance.common.utility.Logger;

import java.lang.reflect.Field;

public final class ActivityLeakUtil {
    public static boolean enabled = true;

    public static void clearFieldRef(Field field, Object obj, Activity activity, boolean obtain) throws Throwable {
        if (refersTo(field.get(obj), activity)) {
            field.set(obj, null);
        }
    }

    /**
     * Non-View values and a null activity give false, so such fields are left untouched.
     */
    private static boolean refersTo(Object obj, Activity activity) {
        boolean ret = false;
        if (obj instanceof View && activity != null) {
            View view = (View) obj;
            ret = findActivity(view) == activity;
        }
        return ret;
    }

    public static Activity findActivity(final View view) {
        Context context = null;
        if (view != null) {
            context = view.getContext();
        }
        // Unwraps ContextWrapper layers through getBaseContext until an Activity appears; a null
        // view, a null context or a non-wrapper context yields null, and the last case is logged.
        while (true) {
            if (context == null) {
                return null;
            } else if (context instanceof Activity) {
                return (Activity) context;
            } else if (context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            } else {
                Logger.w("InputMethodManagerUtil", "find non-ContextWrapper in view: " + context);
                return null;
            }
        }
    }
}
