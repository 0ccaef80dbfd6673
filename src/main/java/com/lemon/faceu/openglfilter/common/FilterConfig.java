/*
 * A single mutable static flag that stays false until code sets it.
 */
package com.lemon.faceu.openglfilter.common;

/**
 * Switches of the filter library shared by its movie and audio parts.
 */
public final class FilterConfig {
    public static boolean debugLog = false;
}
