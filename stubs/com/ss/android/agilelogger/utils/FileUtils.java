// Stand-in for the ALog SDK's FileUtils: default directories under the app's files dir and log file
// names "<created millis>_<process>_<version code>.hot".
package com.ss.android.agilelogger.utils;

import android.content.Context;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    public static String getBufferDirPath(Context context) {
        return new File(context.getFilesDir(), "alog_buffer").getAbsolutePath();
    }

    public static File getDefaultLogDir(Context context) {
        File dir = new File(context.getFilesDir(), "alog_logs");
        dir.mkdirs();
        return dir;
    }

    public static String getDefaultCacheName(Context context) {
        return processPart(context) + ".alog";
    }

    public static String getLogFileName(Context context) {
        return System.currentTimeMillis() + "_" + processPart(context) + "_"
                + VersionUtil.getVersionCode(context) + ".hot";
    }

    /** The creation time in a name made by getLogFileName, or -1. */
    public static long getCreateTime(String fileName) {
        int end = fileName.indexOf('_');
        try {
            return end > 0 ? Long.parseLong(fileName.substring(0, end)) : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String processPart(Context context) {
        return ProcessUtils.getCurrentProcessName(context).replaceAll("[^A-Za-z0-9]", "-");
    }
}
