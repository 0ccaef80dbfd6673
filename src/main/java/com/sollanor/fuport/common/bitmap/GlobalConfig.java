/*
 * Holds static fields that many screens read and write directly. The accessors add only a little
 * logic. isEnabled needs both primaryMode and enabled. isIdle is true only at an idle count of
 * exactly zero. useLightBar depends only on cameraRatio. setPrimaryFlag and setPrimaryLevel read
 * primaryMode at call time to choose between the primary and secondary field. So flipping
 * primaryMode between two calls makes them write different fields. Fields keep their start values
 * until some caller assigns them.
 */
package com.sollanor.fuport.common.bitmap;

/**
 * Process-wide mutable state shared through static fields, with no synchronization.
 */
public final class GlobalConfig {
    /**
     * getTimestamp returns this field as stored, so it gives -1 until something assigns it.
     */
    public static long timestamp = -1L;
    public static long delayTime = -413L;
    public static long lastDelayTime = -413L;
    public static long lastFrameTime = -413L;
    public static boolean enabled = false;
    public static int idleCounter = 0;
    public static int orientation = 0;
    public static boolean primaryMode = true;
    public static boolean primaryFlag = false;
    public static boolean secondaryFlag = false;
    public static int primaryLevel = 0;
    public static int secondaryLevel = 0;
    public static int level = 0;
    public static int code = 1001;
    public static boolean flagW = false;
    public static boolean flagX = false;
    public static boolean flagY = true;
    /** The camera screen's preview ratio; 0 is full screen, 1 to 3 leave a white bottom area. */
    public static int cameraRatio = -1;
    /** Height in px of the camera screen's area below the preview. */
    public static int bottomSpace = 0;
    /** Whether the gallery editor was entered from the camera screen. */
    public static boolean fromCamera = false;
    /** Set when the camera is released and cleared when its next preview frame arrives. */
    public static boolean waitingFirstFrame = true;

    public static long getTimestamp() {
        return timestamp;
    }

    public static long getDelayTime() {
        return delayTime;
    }

    public static boolean isEnabled() {
        // True only when both primaryMode and enabled are set.
        return primaryMode && enabled;
    }

    /**
     * Any int is stored as given; no range check is made.
     */
    public static void setOrientation(int value) {
        orientation = value;
    }

    public static int getOrientation() {
        return orientation;
    }

    /**
     * True only while idleCounter is exactly zero.
     */
    public static boolean isIdle() {
        // A negative counter also counts as not idle.
        return idleCounter == 0;
    }

    /**
     * Bars over a full-screen preview (ratio 0) are drawn light, as the panels do for that ratio.
     */
    public static boolean useLightBar() {
        // The starting value -1 and ratios 1 to 3 all give false.
        return cameraRatio == 0;
    }

    public static boolean isPrimaryMode() {
        return primaryMode;
    }

    /**
     * primaryMode at call time decides which field is written; with it off, the secondary field is
     * changed instead.
     */
    public static void setPrimaryFlag(boolean value) {
        if (primaryMode) {
            primaryFlag = value;
        } else {
            secondaryFlag = value;
        }

    }

    /**
     * Same routing as setPrimaryFlag: with primaryMode false, setPrimaryLevel(3) sets
     * secondaryLevel to 3, and primaryLevel keeps its old value.
     */
    public static void setPrimaryLevel(int value) {
        if (primaryMode) {
            primaryLevel = value;
        } else {
            secondaryLevel = value;
        }

    }

    public static int getCode() {
        return code;
    }
}
