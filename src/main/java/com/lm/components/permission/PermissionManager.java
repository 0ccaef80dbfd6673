/*
 * Static holder with three parts: init stores the application for getApplication, listener is a
 * public field the app assigns directly, and hasPermissions hands the check to PermissionChecker.
 */
package com.lm.components.permission;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application and the app's {@link PermissionEventListener} that the start hands in.
 */
public final class PermissionManager {
    private static Application sApplication;
    /**
     * Null until the app assigns it; init does not set it.
     */
    public static PermissionEventListener listener;

    private PermissionManager() {
    }

    public static void init(Application application) {
        sApplication = application;
    }

    /**
     * Returns null before init runs.
     */
    public static Application getApplication() {
        return sApplication;
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        return PermissionChecker.hasPermissions(context, permissions);
    }
}
