/*
 * Mutable statics with no setter, lock or volatile, so each is assigned directly and read wherever
 * it is needed; a thread is only sure to see a new value once something else orders the write
 * before its read. Until assigned, the booleans read false and the ints read 0.
 */
package com.lm.camerabase.utils;

/**
 * Process-wide switches of the camera and GL code. The app sets the device ones from its device
 * config (flagA..flagD, directionCw, twelveDegree) and the screen's rotation (deviceRotation);
 * the rest are debug or compatibility switches, all off by default.
 */
public final class CameraFlags {
    public static boolean flagA;
    public static boolean flagB;
    public static boolean flagC;
    public static boolean flagD;
    public static boolean directionCw;
    public static int twelveDegree;
    public static int deviceRotation;

    public static boolean useNanoTime;
    public static boolean useGraphicBufferReflection;
    public static boolean useOriginalVideoSize;
    public static boolean alignSizeTo16;
    public static boolean alignWidthTo16;
    public static boolean needAlign16;
    public static boolean lenientParsing;
    public static boolean skipSectionCheck;
    public static boolean tolerateMissingSection;
    public static boolean dumpParams;
    public static boolean saveEffectParams;
    public static boolean releaseAddedFilters;
    public static boolean releaseCheckDisabled;
    public static boolean suppressReuseWarning;

    /**
     * Private and empty, so the class is only ever a holder of statics.
     */
    private CameraFlags() {
    }
}
