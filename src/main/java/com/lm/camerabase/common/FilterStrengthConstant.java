/*
 * Declares seven public static, non-final int filter-type codes from 40000 to 49000, plus an empty
 * FilterType annotation.
 */
package com.lm.camerabase.common;

public final class FilterStrengthConstant {

    public @interface FilterType {
    }

    public  static int
            FILTER_TYPE_1 = 40000,
            FILTER_TYPE_2 = 42000,
            FILTER_TYPE_3 = 44000,
            FILTER_TYPE_4 = 46000,
            FILTER_TYPE_5 = 47000,
            FILTER_TYPE_6 = 48000,
            FILTER_TYPE_7 = 49000;
}
