/*
 * Static holder. init stores the application and getApp hands it out. The package methods query a
 * PackageManager through getPackageInfo, which turns a null argument or an unknown package into
 * null. The methods without a context argument use the stored application, so they need init
 * first.
 */
package com.lm.components.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Holds the application that the start hands in, and answers package questions through it.
 */
public final class AppUtils {

    /**
     * Null until init runs.
     */
    private static Application sApp;

    private AppUtils() {
    }

    public static void init(Application app) {
        sApp = app;
    }

    public static Application getApp() {
        return sApp;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    /** Version code of an installed package, or -1 when it is not installed. */
    public static int getVersionCode(String packageName) {
        // Uses the stored application, so before init it also returns -1.
        PackageInfo info = getPackageInfo(sApp, packageName);
        return info == null ? -1 : info.versionCode;
    }

    public static boolean canResolveIntent(Intent intent) {
        // Reads sApp directly, so calling it before init throws a NullPointerException.
        return intent.resolveActivity(sApp.getPackageManager()) != null;
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        if (context == null || packageName == null) {
            return null;
        }
        try {
            // Flags of 0 ask only for the basic package info, which is enough for presence and
            // versionCode.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
