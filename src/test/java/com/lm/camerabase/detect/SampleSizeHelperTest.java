/*
 * Pins the sizes SampleSizeHelper.calcDetectSize chooses for detection. Each case passes a frame
 * size and compares the result as the width-by-height string built by size().
 */
package com.lm.camerabase.detect;

import static org.junit.Assert.assertEquals;

import com.lm.camerabase.common.FrameSpec;

import org.junit.Test;

public class SampleSizeHelperTest {

    private static String size(int width, int height) {
        FrameSpec.Dimension d = SampleSizeHelper.calcDetectSize(width, height);
        // Joining both sides into one string lets a single assertEquals compare them and show both
        // when it fails.
        return d.width + "x" + d.height;
    }

    @Test
    public void shrinksFramesForTheDetectorByTheirShorterSideKeepingEvenSizes() {
        assertEquals("640x360", size(1920, 1080));
        // Swapped input sides give swapped output, so orientation is kept.
        assertEquals("360x640", size(1080, 1920));
        // 4K: a factor of 2160 / 480 = 4
        assertEquals("960x540", size(3840, 2160));
        // a third, rounded down to even: 1030 / 3 = 343
        assertEquals("342x256", size(1030, 770));
        // mid sizes halve
        assertEquals("360x270", size(720, 540));
        // small frames stay as they are
        assertEquals("480x300", size(480, 300));
    }
}
