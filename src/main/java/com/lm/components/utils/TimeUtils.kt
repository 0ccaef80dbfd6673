/*
 * Checks whether two millisecond times fall on the same day by comparing the year and day-of-year
 * fields of two Calendars.
 */
package com.lm.components.utils

import java.util.Calendar

object TimeUtils {
    /** True when both times (ms) fall on the same calendar day in the default time zone. */
    @JvmStatic
    fun isSameDay(timeA: Long, timeB: Long): Boolean {
        val a = Calendar.getInstance().apply { timeInMillis = timeA }
        val b = Calendar.getInstance().apply { timeInMillis = timeB }
        // Both fields are needed. 23:59 and 00:01 of the next day differ in day of year; 1 January
        // of two different years match in day of year but not in year.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
    }
}
