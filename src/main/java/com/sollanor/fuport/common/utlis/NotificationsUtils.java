/*
 * Reports whether the app may post notifications as 1 (allowed), 0 (blocked) or -1 (unknown or
 * null context). On Android N and later it calls NotificationManager.areNotificationsEnabled by
 * reflection; on older versions, or when that call fails, it asks AppOpsManager for the
 * post-notification operation.
 */
package com.sollanor.fuport.common.utlis;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.reflect.Reflect;

public final class NotificationsUtils {
    public static int getNotificationStatus(Context context) {
        int areNotificationsEnabled = areNotificationsEnabled(context);
        if (areNotificationsEnabled == 0) {
            return 0;
        }
        return areNotificationsEnabled == 1 ? 1 : -1;
    }

    private static int areNotificationsEnabled(Context context) {
        int intValue;
        if (context == null) {
            return -1;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // A failed reflective call falls through to the AppOps check instead of returning.
                return ((Boolean) Reflect.on((NotificationManager) context.getSystemService("notification")).call("areNotificationsEnabled").get()).booleanValue() ? 1 : 0;
            } catch (Exception unused) {
            }
        }
        try {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService("appops");
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            String packageName = context.getApplicationContext().getPackageName();
            int i = applicationInfo.uid;
            Reflect on = Reflect.on(appOpsManager);
            // The OP_POST_NOTIFICATION field and three-argument checkOpNoThrow are reached by
            // reflection with the app's uid and package; if either is missing the catch returns
            // -1.
            intValue = ((Integer) on.call("checkOpNoThrow", new Class[]{Integer.TYPE, Integer.TYPE, String.class}, Integer.valueOf(((Integer) on.field("OP_POST_NOTIFICATION", Integer.TYPE).get()).intValue()), Integer.valueOf(i), packageName).get()).intValue();
        } catch (Throwable th) {
            Logger.w("NotificationsUtils", "Failed: areNotificationsEnabled", th);
            return -1;
        }
        // Only mode 0, MODE_ALLOWED, counts as enabled; ignored, errored and default modes give 0.
        return intValue == 0 ? 1 : 0;
    }
}
