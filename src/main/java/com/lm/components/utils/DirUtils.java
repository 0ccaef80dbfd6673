/*
 * Static helpers grouped by topic that share nothing but the RANDOM generator and the HEX table.
 * Directory creation goes through ensureDirectory, and EXIF reads and writes go through
 * getImageOrientation and writeExifOrientation. The other names (ensureDir, createDir,
 * getImageRotation, writeOrientation, setImageOrientation, isMainProcess) only forward to them.
 * The parsers and emptiness checks turn null or malformed input into a default instead of
 * throwing. FileUtils relies on ensureDir for directories and on bytesToHex for digest output.
 */
package com.lm.components.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.media.ExifInterface;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Random;

/**
 * Small helpers the app calls from everywhere: directories, number parsing, strings, dates,
 * image orientation, processes and byte conversion.
 */
public final class DirUtils {

    /**
     * Lowercase digit table indexed by a 4-bit nibble value from 0 to 15.
     */
    private static final char[] HEX = "0123456789abcdef".toCharArray();
    /**
     * Shared by every randomDistinctIndices call; java.util.Random is thread-safe, so concurrent
     * callers draw from one sequence.
     */
    private static final Random RANDOM = new Random();

    private DirUtils() {
    }

    // ---- directories

    /**
     * Makes the directory (with its parents) if it is missing. With noMedia a ".nomedia" file is
     * put in it, so media scanners skip it. Returns whether the directory exists afterwards.
     */
    public static boolean ensureDirectory(String path, boolean noMedia) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        // mkdirs returns false when the directory already exists, so a directory made by another
        // thread between the checks still counts as success; a path naming a regular file fails
        // all three tests and gives false.
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            return false;
        }
        if (noMedia) {
            try {
                // createNewFile returns false when the marker already exists, and that result is
                // ignored, so repeated calls leave the one marker in place.
                new File(dir, ".nomedia").createNewFile();
            } catch (IOException ignored) {
                // the directory is there; the marker only hides it from scanners
            }
        }
        return true;
    }

    public static boolean ensureDirectory(String path) {
        return ensureDirectory(path, false);
    }

    public static boolean ensureDir(String path, boolean noMedia) {
        return ensureDirectory(path, noMedia);
    }

    public static boolean ensureDir(String path) {
        return ensureDirectory(path, false);
    }

    public static boolean createDir(String path, boolean noMedia) {
        return ensureDirectory(path, noMedia);
    }

    // ---- numbers

    public static int parseIntOrDefault(String s, int def) {
        if (s == null) {
            return def;
        }
        try {
            // trim lets " 42 " give 42; "4.2", "" and values outside int range such as
            // "3000000000" throw and yield def.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static long safeParseLong(String s, long def) {
        if (s == null) {
            return def;
        }
        try {
            // Same rules as parseIntOrDefault within long range; "9223372036854775808" is one past
            // Long.MAX_VALUE and gives def.
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static long parseLongOrZero(String s) {
        return safeParseLong(s, 0L);
    }

    public static float parseFloatOrZero(String s) {
        if (s == null) {
            return 0f;
        }
        try {
            // Accepts forms such as "1e3" (1000.0) and "NaN"; anything else that cannot be parsed
            // gives 0.
            return Float.parseFloat(s.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    // ---- strings and collections

    public static boolean isEmpty(String s) {
        // Whitespace counts as content: " " is not empty, unlike a trimmed check.
        return s == null || s.length() == 0;
    }

    public static boolean isEmptyString(String s) {
        return isEmpty(s);
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static boolean isCollectionEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    // ---- dates

    /** Milliseconds of local midnight at the start of the given day. */
    public static long startOfDay(Date date) {
        // Calendar.getInstance uses the default time zone, so one instant maps to different
        // midnights under different zones; a null date throws from setTime.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public static boolean isToday(long timeMillis) {
        // Both instants are truncated to local midnight, so 23:59 yesterday and 00:01 today differ
        // even though they are two minutes apart.
        return startOfDay(new Date(timeMillis)) == startOfDay(new Date());
    }

    // ---- image orientation (degrees 0, 90, 180, 270)

    /** Any angle in degrees brought into [0, 360). */
    public static int orientationToDegrees(int orientation) {
        // Java's % keeps the dividend's sign, so adding 360 before the second % handles negatives:
        // -90 gives -90, then 270, then 270; 450 gives 90.
        return ((orientation % 360) + 360) % 360;
    }

    /** Rotation in degrees that the EXIF data of a JPEG asks for; 0 when it has none. */
    public static int getImageOrientation(String path) {
        try {
            // Flip and transpose orientation codes fall to default and report 0, as does a file
            // without the tag.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable file is treated as unrotated and not reported.
            return 0;
        }
    }

    public static int getImageRotation(String path) {
        return getImageOrientation(path);
    }

    /** Writes a rotation in degrees into the EXIF data of a JPEG; returns whether it was saved. */
    public static boolean writeExifOrientation(String path, int degrees) {
        int value;
        // Angles are normalized first, so -90 is written as ROTATE_270; anything not a multiple of
        // 90, such as 45, becomes NORMAL.
        switch (orientationToDegrees(degrees)) {
            case 90:
                value = ExifInterface.ORIENTATION_ROTATE_90;
                break;
            case 180:
                value = ExifInterface.ORIENTATION_ROTATE_180;
                break;
            case 270:
                value = ExifInterface.ORIENTATION_ROTATE_270;
                break;
            default:
                value = ExifInterface.ORIENTATION_NORMAL;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(value));
            // saveAttributes rewrites the file in place; an IOException while reading or saving
            // gives false.
            exif.saveAttributes();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean writeOrientation(String path, int degrees) {
        return writeExifOrientation(path, degrees);
    }

    public static boolean setImageOrientation(String path, int degrees) {
        return writeExifOrientation(path, degrees);
    }

    // ---- processes and packages

    /** Whether the calling process has the given process name. */
    public static boolean isProcess(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without an ActivityManager or a process list the caller cannot be identified, so the
        // answer is false.
        if (am == null || am.getRunningAppProcesses() == null) {
            return false;
        }
        // The list holds the app's running processes, so the caller is found by pid; the first
        // entry with this pid decides, and a missing entry gives false.
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return TextUtils.equals(info.processName, processName);
            }
        }
        return false;
    }

    public static boolean isMainProcess(Context context, String packageName) {
        // packageName is compared as a process name, so this is true only in the process named
        // exactly that, not in one named like "package:service".
        return isProcess(context, packageName);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return AppUtils.isPackageInstalled(context, packageName);
    }

    // ---- bytes and random picks

    public static String bytesToHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask after the shift drops the sign bits of negative bytes: 0xA5 (-91) shifts to
            // -6, masks to 10 and prints "a", its low nibble prints "5", giving "a5".
            out[i * 2] = HEX[(bytes[i] >> 4) & 0xf];
            out[i * 2 + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(out);
    }

    /** 16-bit little-endian PCM samples of the bytes; an odd last byte is dropped. */
    public static short[] bytesToShorts(byte[] bytes) {
        short[] out = new short[bytes.length / 2];
        for (int i = 0; i < out.length; i++) {
            // The low byte is masked to stay unsigned while the high byte keeps its sign: {0x34,
            // 0x12} gives 0x1234 (4660) and {0x00, 0xFF} gives -256.
            out[i] = (short) ((bytes[i * 2] & 0xff) | (bytes[i * 2 + 1] << 8));
        }
        return out;
    }

    /** min(count, size) distinct indices in [0, size), in random order. */
    public static int[] randomDistinctIndices(int count, int size) {
        // A negative size throws NegativeArraySizeException here; size 0 gives an empty result.
        int[] all = new int[size];
        for (int i = 0; i < size; i++) {
            all[i] = i;
        }
        // Clamping makes a count above size return every index and a negative count return none.
        int n = Math.max(0, Math.min(count, size));
        for (int i = 0; i < n; i++) {
            // Partial Fisher-Yates shuffle: slot i swaps with a random slot from i to size-1, so
            // the picks stay distinct; for count 2 and size 5, j comes from 0-4 and then 1-4.
            int j = i + RANDOM.nextInt(size - i);
            int t = all[i];
            all[i] = all[j];
            all[j] = t;
        }
        int[] out = new int[n];
        System.arraycopy(all, 0, out, 0, n);
        return out;
    }

    /** Measures the time since it was made. */
    public static final class ElapsedTimer {
        /**
         * elapsedRealtime is monotonic and counts deep sleep, so wall-clock changes do not affect
         * the reading.
         */
        private final long start = SystemClock.elapsedRealtime();

        public long getElapsedMillis() {
            return SystemClock.elapsedRealtime() - start;
        }
    }
}
