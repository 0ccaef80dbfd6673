/*
 * One static reader that opens the APK path as a zip and returns the archive's comment.
 */
package com.lm.components.utils;

import java.io.File;
import java.util.zip.ZipFile;

/** Reads what the build tags into the APK file itself. */
public final class ApkUtils {

    private ApkUtils() {
    }

    /**
     * The channel string the packager wrote as the APK's zip comment, or null when the path is
     * unset, the file can't be opened as a zip, or it has no comment.
     */
    public static String readChannelFromApk(String apkPath) {
        // isFile also rules out folders and missing paths before ZipFile is tried.
        if (apkPath == null || !new File(apkPath).isFile()) {
            return null;
        }
        // try-with-resources closes the zip once the comment is read, and on failure as well.
        try (ZipFile zip = new ZipFile(apkPath)) {
            return zip.getComment();
        } catch (Exception e) {
            // Any failure to open or read, I/O errors included, gives null rather than an
            // exception.
            return null;
        }
    }
}
