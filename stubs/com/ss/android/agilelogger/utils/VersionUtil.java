// Stand-in for the ALog SDK's VersionUtil: the installed version code, and the one a log file name
// (see FileUtils.getLogFileName) carries.
package com.ss.android.agilelogger.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public final class VersionUtil {
    private VersionUtil() {
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static int getVersionFromFileName(String fileName) {
        int dot = fileName.indexOf('.');
        int start = fileName.lastIndexOf('_', dot < 0 ? fileName.length() : dot);
        try {
            return Integer.parseInt(fileName.substring(start + 1, dot < 0 ? fileName.length() : dot));
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
