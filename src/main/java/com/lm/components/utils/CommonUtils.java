/*
 * One static accessor that takes no input and always returns 0; the private constructor stops
 * instances.
 */
package com.lm.components.utils;

/**
 * Shared flags of the components. FFmpegTools keeps the default flag in a constant that nothing reads;
 * no flag is set by default.
 */
public final class CommonUtils {
    private CommonUtils() {
    }

    public static int getDefaultFlag() {
        return 0;
    }
}
