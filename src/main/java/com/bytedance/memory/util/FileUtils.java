/*
 * File helpers for recursive deletion and for a debuggable-build check based on the app's manifest
 * flags.
 */
package com.bytedance.memory.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import androidx.annotation.NonNull;

import java.io.File;

public final class FileUtils {
    public static long lastTimestamp = -1L;

    public static void deleteRecursively(@NonNull File target) {
        if (target == null || !target.exists()) {
            return;
        }

        // Files are deleted directly and other entries are recursed into, so the directory is
        // empty before its own delete below.
        if (target.isDirectory()) {

            for (File file : target.listFiles()) {
                if (file.isFile()) {
                    file.delete();
                } else if (target.isDirectory()) {
                    deleteRecursively(file);
                }
            }
        }

        target.delete();
    }

    public static boolean isDebuggable(Context context) {
        // Stays 0 if reading the flags throws, so the method then reports false.
        int flags = 0;
        try {
            flags = context.getApplicationInfo().flags;
        } catch (Exception e) {
            // ignore
        }

        return (flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
