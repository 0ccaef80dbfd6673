/*
 * Static helpers that close resources without raising exceptions, create directories and set file
 * permissions. close(Closeable) ignores any Throwable, while close(ZipFile) ignores only
 * IOException.
 */
package com.ss.android.agilelogger.utils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

public class IoUtil {

    private IoUtil() {}

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignored) {
            }
        }
    }

    public static void close(ZipFile zipFile) {
        if (zipFile == null) {
            return;
        }

        try {
            zipFile.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * mkdirs returns false both on failure and when the directory already exists, so false does
     * not by itself mean the directory is missing.
     */
    public static boolean mkdir(String dir) {
        return new File(dir).mkdirs();
    }

    // Calls the hidden android.os.FileUtils.setPermissions via reflection
    public static void setPermissions(String path, int mode) {
        JavaCalls.callStaticMethod(
                "android.os.FileUtils", "setPermissions",
                path, mode, -1, -1);
    }
}
