/*
 * Negative positions print as "00:00", and minutes do not wrap at an hour, so 3723000 ms prints
 * "62:03". Locale.US keeps the digits ASCII.
 */
package com.sollanor.fuport.core.av.widget;

import java.util.Locale;

/**
 * Formats a player position in milliseconds as minutes and seconds, e.g. 75500 as "01:15".
 */
final class TimeFormatter {

    private TimeFormatter() {
    }

    static String formatTime(long millis) {
        long seconds = Math.max(0L, millis) / 1000L;
        return String.format(Locale.US, "%02d:%02d", seconds / 60L, seconds % 60L);
    }
}
