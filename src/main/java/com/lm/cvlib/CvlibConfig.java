/*
 * Holds global boolean switches with defaults that any code may reassign at runtime, since none is
 * final.
 */
package com.lm.cvlib;

public class CvlibConfig {
    public static boolean detectFaceAction = true;
    public static boolean useFaceBeautyV3 = false;
    public static boolean useSmallMatting = true;
    public static boolean useFastFaceMode = false;
}
