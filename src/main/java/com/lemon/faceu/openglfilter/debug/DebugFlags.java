/*
 * A single mutable static switch that is false until code sets it.
 */
package com.lemon.faceu.openglfilter.debug;

/**
 * Debug switches of the encoders.
 */
public final class DebugFlags {
    public static boolean verboseLog = false;
}
