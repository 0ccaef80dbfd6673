/*
 * Picks an integer downsampling factor from the shorter side of a frame and returns the frame size
 * divided by it, rounded down to even numbers.
 */
package com.lm.camerabase.detect;

import com.lm.camerabase.common.FrameSpec;
import com.lm.camerabase.utils.Logger;

public final class SampleSizeHelper {

    public static FrameSpec.Dimension calcDetectSize(int inputWidth, int inputHeight) {
        int sample = 1;
        final int minSide = Math.min(inputWidth, inputHeight);
        if (minSide > 14 * 240) {  // 3360
            sample = 7;
        } else if (minSide >= 4 * 480) { //1920
            // Between 1920 and 3360 the factor is minSide / 480; for example, 3840x2160 gets 4 and
            // becomes 960x540.
            sample = minSide / 480;
        } else if (minSide >= 16 * 48) { //768
            sample = 3;
        } else if (inputWidth >> 1 >= 16 * 16 && inputHeight >> 1 >= 16 * 16) {
            sample = 2;
        } else {
            sample = 1;
        }
        int sw = inputWidth / sample;
        int sh = inputHeight / sample;
        // Clearing bit 0 makes both sides even; for example, 1000x770 gets factor 3, giving
        // 333x256 and then 332x256.
        sw = sw & (~1);
        sh = sh & (~1);
        Logger.info("SampleSizeHelper", "calcDetectSample width: " + inputWidth + ", height: " + inputHeight + ", sample: " + sample + ", sw: " + sw + ", sh: " + sh);
        return new FrameSpec.Dimension(sw, sh);
    }
}
