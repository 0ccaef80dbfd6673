/*
 * Holds a mutable static clockwise direction value, 1, and a source-retained annotation.
 */
package com.lemon.faceu.sdk.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class SdkConstants {

    public static int clockwiseDirection = 1;//顺时针

    @Retention(RetentionPolicy.SOURCE)
    public @interface NotationClockwiseDirection {}


}
