/*
 * Robolectric shadow for LMDetector: instance creation always succeeds with handle 1, and each
 * byte-image detect records the image's size and format in lastImage and reports zero or one face
 * taken from the static face box.
 */
package com.lm.cvlib.jni;

import com.lm.cvlib.common.TTDetectResult;
import com.lm.cvlib.common.TTFaceInfoBase;
import com.lm.cvlib.common.TTPoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native cvlib detector behind LMDetector (not rebuilt): an instance handle, and
 * a detect call that reports the one face a test places, with its 106 points on the face box.
 * Natives not named here do nothing and return 0.
 */
@Implements(LMDetector.class)
public class ShadowLMDetector {
    /** The face box to report, left, top, right, bottom in the detected image; null for none. */
    public static volatile int[] face;
    /** Width, height and format of the last image handed to the detector. */
    public static volatile int[] lastImage;

    @Implementation
    protected int createInstance(long[] outInstance, boolean preferEgles2) {
        // Every instance gets the same handle 1, and nothing is kept per instance.
        outInstance[0] = 1;
        return 0;
    }

    @Implementation
    protected int doDetectWithByte(TTDetectResult result, long handle, byte[] imageData, int width, int height,
                                   int format, int orientate, double timestamp) {
        lastImage = new int[]{width, height, format};
        // face is read once into box, so a test that changes it during a call can't mix two boxes
        // in one result.
        int[] box = face;
        result.faceCount = box == null ? 0 : 1;
        if (box != null) {
            TTFaceInfoBase info = new TTFaceInfoBase();
            info.rect.setRect(box[0], box[1], box[2], box[3]);
            for (int i = 0; i < info.points_array.length; i++) {
                // Points run evenly from the box's left edge to its right edge along its vertical
                // centre: for box 40,60,120,160, point i sits at x = 40 + 80*i/105 and y = 110, so
                // point 105 lands on 120.
                info.points_array[i] = new TTPoint(box[0] + (box[2] - box[0]) * i / 105f, (box[1] + box[3]) / 2f);
            }
            result.faceInfoBases[0] = info;
        }
        return 0;
    }
}
