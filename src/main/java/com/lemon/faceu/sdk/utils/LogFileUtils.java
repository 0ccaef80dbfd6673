/*
 * Recovers the day from a log file name: the prefix and the length are checked, then the eight
 * characters after the underscore are parsed strictly.
 */
package com.lemon.faceu.sdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class LogFileUtils {
    private LogFileUtils() {
    }

    /** Reads the names of the log files, which are {prefix}_yyyyMMdd followed by an extension. */
    public static final class Parser {
        private Parser() {
        }

        /** The day in a log file's name, or null when the name holds none. */
        public static Date parseDate(String prefix, String fileName) {
            // For prefix "log" the name needs at least 12 characters: 3 of prefix, 1 underscore
            // and 8 digits.
            if (fileName == null || !fileName.startsWith(prefix + "_") || fileName.length() < prefix.length() + 9) {
                return null;
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
            // Non-lenient, so a month of 13 or a day of 32 gives null instead of rolling over into
            // the next period.
            format.setLenient(false);
            try {
                return format.parse(fileName.substring(prefix.length() + 1, prefix.length() + 9));
            } catch (ParseException e) {
                return null;
            }
        }
    }
}
