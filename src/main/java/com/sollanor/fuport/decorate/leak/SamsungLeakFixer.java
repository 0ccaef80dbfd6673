/*
 * Detaches a given activity from vendor clipboard and emergency-mode services that keep it as
 * their context. clearSamsungLeaks returns early unless Build.BRAND is samsung, ignoring case,
 * then runs four reflective steps, each in its own try so a missing class, field or method only
 * skips that step. Each step reads a service's context field, resolves it to an activity with
 * findActivityFromContext, and only when that is the given activity replaces it with the
 * application or null.
 */
package com.sollanor.fuport.decorate.leak;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class SamsungLeakFixer {
    public static void clearSamsungLeaks(Activity activity) {
        try {
            if (TextUtils.isEmpty(Build.BRAND) || !Build.BRAND.equalsIgnoreCase("samsung")) {
                return;
            }
        } catch (Throwable throwable) {
        }

        // Clears the activity held as context by SemClipboardManager.
        try {
            // These steps also need API level M or higher and Build.MANUFACTURER equal to samsung
            // exactly, which is case-sensitive, unlike the brand check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.MANUFACTURER.equals("samsung")) {
                final Class managerClazz = Class.forName(
                        "com.samsung.android.content.clipboard.SemClipboardManager");
                // getSystemService(Class) takes the class loaded by name, so the service type
                // needs no compile-time reference.
                final Object manager = activity.getSystemService(managerClazz);
                final Field contextField = manager.getClass().getDeclaredField("mContext");
                contextField.setAccessible(true);
                final Object context = contextField.get(manager);
                if (findActivityFromContext(context) == activity) {
                    // Swapped for the application rather than null here, so mContext still holds a
                    // Context.
                    contextField.set(manager, activity.getApplication());
                }
            }
        } catch (Throwable throwable) {
        }

        // Clears the context of SemClipboardManager's mCocktailBarManager.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.MANUFACTURER.equals("samsung")) {
                final Class managerClazz = Class.forName(
                        "com.samsung.android.content.clipboard.SemClipboardManager");
                final Object semClipManager = activity.getSystemService(managerClazz);
                final Field subManagerField = semClipManager.getClass().getDeclaredField("mCocktailBarManager");
                subManagerField.setAccessible(true);
                final Object manager = subManagerField.get(semClipManager);
                // mContext is declared on the cocktail bar manager's superclass, and
                // getDeclaredField only finds fields a class declares itself, hence getSuperclass.
                final Field contextField = manager.getClass().getSuperclass().getDeclaredField("mContext");
                contextField.setAccessible(true);
                final Object context = contextField.get(manager);
                // The value compared is the stored context's mOuterContext, not the stored context
                // itself; when it matches, mContext is set to null.
                final Field mOuterContextField = context.getClass().getDeclaredField("mOuterContext");
                mOuterContextField.setAccessible(true);
                if (findActivityFromContext(mOuterContextField.get(context)) == activity) {
                    contextField.set(manager, null);
                }
            }
        } catch (Throwable throwable) {
        }

        // Clears the context of SemClipboardManager's mPersonaManager.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.MANUFACTURER.equals("samsung")) {
                final Class managerClazz = Class.forName(
                        "com.samsung.android.content.clipboard.SemClipboardManager");
                final Object semClipManager = activity.getSystemService(managerClazz);
                final Field subManagerField = semClipManager.getClass().getDeclaredField("mPersonaManager");
                subManagerField.setAccessible(true);
                final Object manager = subManagerField.get(semClipManager);
                // Same as the cocktail bar step, except mContext is read from the persona
                // manager's own class.
                final Field contextField = manager.getClass().getDeclaredField("mContext");
                contextField.setAccessible(true);
                final Object context = contextField.get(manager);
                final Field mOuterContextField = context.getClass().getDeclaredField("mOuterContext");
                mOuterContextField.setAccessible(true);
                if (findActivityFromContext(mOuterContextField.get(context)) == activity) {
                    contextField.set(manager, null);
                }
            }
        } catch (Throwable throwable) {
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.MANUFACTURER.equals("samsung")) {
                Class managerClazz = Class.forName(
                        "com.samsung.android.emergencymode.SemEmergencyManager");
                // The emergency manager comes from its static getInstance(Context), invoked with a
                // null receiver and the activity as argument; its mContext is then compared
                // directly.
                Object manager = managerClazz.getMethod("getInstance", Context.class).invoke(null, activity);
                final Field contextField = manager.getClass().getDeclaredField("mContext");
                contextField.setAccessible(true);
                final Object context = contextField.get(manager);
                if (findActivityFromContext(context) == activity) {
                    contextField.set(manager, activity.getApplication());
                }
            }
        } catch (Throwable throwable) {
        }
    }

    /**
     * Walks a context through ContextWrapper.getBaseContext to the activity it wraps; non-Context
     * input, an Application, or a context that is not a wrapper yields null.
     */
    private static Activity findActivityFromContext(final Object context) {
        if (!(context instanceof Context)) {
            return null;
        }

        Context cursor = (Context) context;
        while (cursor != null) {
            // The class test reads the original argument, so only when the starting object is a
            // DecorContext is it resolved through its mPhoneWindow's getContext(); a reflection
            // failure or a non-Activity result (ClassCastException) is caught and the plain walk
            // goes on.
            if (context.getClass().getName().contains("com.android.internal.policy.DecorContext")) {
                try {
                    Field mPhoneWindowField =
                            context.getClass().getDeclaredField("mPhoneWindow");
                    mPhoneWindowField.setAccessible(true);
                    Object phoneWindow = mPhoneWindowField.get(context);
                    Method method = phoneWindow.getClass().getMethod("getContext");
                    return (Activity) method.invoke(phoneWindow);
                } catch (Exception ex) {
                    // ignore
                }
            }
            if (cursor instanceof Activity) {
                return (Activity) cursor;
            }
            // Reaching an Application ends the search rather than unwrapping it to its base
            // context.
            if (cursor instanceof Application) {
                return null;
            }
            if (!(cursor instanceof ContextWrapper)) {
                return null;
            }
            cursor = ((ContextWrapper) cursor).getBaseContext();
        }
        return null;
    }
}
