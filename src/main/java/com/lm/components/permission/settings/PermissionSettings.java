/*
 * One static call builds the app-details settings intent for this package, starts it, and reports
 * with a boolean whether the start went through.
 */
package com.lm.components.permission.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the system settings page of this app, where the user grants denied permissions.
 */
public class PermissionSettings {

    public static boolean openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // NEW_TASK lets a non-activity context, such as the application, start the page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            // A missing settings activity or a refused start gives false instead of an exception.
            return false;
        }
    }
}
