/*
 * Mutable container that one detection pass fills. It holds face and hand counts with preallocated
 * arrays of five objects each, bit flags in faceAction and actionFlags, the frame's YUV or RGB
 * buffers and geometry, native result handles, and hair, skin and gesture outputs. The boolean
 * helpers each test one bit. reset clears counts, flags, buffers and the per-slot objects so the
 * same instance is reused for the next frame without reallocating arrays.
 */
package com.lm.camerabase.detect;

import android.graphics.PointF;
import android.graphics.Rect;

import java.nio.ByteBuffer;

public final class DetectResult {

    /**
     * 人脸数量
     */
    public int faceCount = 0;
    /**
     * Always five slots from the constructor; the first-face helpers check faceCount, not the
     * array length, before reading faces[0].
     */
    public FaceTracker[] faces = null;
    public int faceAction = 0;

    /**
     * 手的数量
     */
    public int handCount = 0;
    public FaceRectInfo[] hands = null;

    public int actionFlags = 0;
    public FaceAttributes[] extraInfos;
    public ImageFrame actionInfo = null;
    public Object frameData;

    public int dataLength;
    public int width;
    public int height;
    public int rowStride;
    public int pixelStride;
    public ByteBuffer yuvBuffer;
    public int offsetX = 0;
    public int offsetY = 0;
    public Rect faceRect;

    public ByteBuffer rgbBuffer = null;
    public boolean hasFrame;

    public long cvResultHandle;

    /** Detection switches behind this frame, and the hair, skin and gesture outputs; filters copy them. */
    public int detectFlags;
    public ImageFrame hairResult;
    public ImageFrame skinResult;
    public int gestureResult;
    public long cvFaceFittingResultHandle;

    public volatile boolean isRunning = false;

    public FaceBuffer frameCounter = new FaceBuffer();

    public DetectResult() {
        actionInfo = new ImageFrame();
        faces = new FaceTracker[5];
        for (int i = 0; i < 5; i++) {
            faces[i] = new FaceTracker();
        }
        hands = new FaceRectInfo[5];
        for (int i = 0; i < 5; i++) {
            hands[i] = new FaceRectInfo();
        }
        faceRect = new Rect();
    }

    /**
     * index must be 0 to 4, or the array access throws.
     */
    public PointF[] getFacePoints(int index) {
        return faces[index].landmarks;
    }

    /**
     * 检测到人脸是否睁眼, 由 {@link #faceAction} flag 决定触发
     */
    public boolean isEyeBlink() {
        // Bit test: a faceAction of 0x24 makes this and isMouthOpen true and isHeadYaw false.
        return (faceAction & 0x20) > 0;
    }

    /**
     * 检测到张嘴, 由 {@link #faceAction} flag 决定触发
     */
    public boolean isMouthOpen() {
        return (faceAction & 4) > 0;
    }


    public boolean hasFirstFaceEyeOpen() {
        // Guarded by faceCount, so a reset result reports false even though faces[0] still exists.
        return faceCount > 0 ? faces[0].blinking : false;
    }

    public boolean isFirstFaceOpenMouth() {
        return faceCount > 0 ? faces[0].eyeMoving : false;
    }

    /**
     * 检测到摇头, 由 {@link #faceAction} flag 决定触发
     */
    public boolean isHeadYaw() {
        return (faceAction & 8) > 0;
    }

    /**
     * 检测到点头, 由 {@link #faceAction} flag 决定触发
     */
    public boolean isHeadPitch() {
        return (faceAction & 0x10) > 0;
    }

    /**
     * Each of these tests one bit of actionFlags; for example, 0x1800 makes isExtraFlag0800 and
     * isExtraFlag1000 true and the others false.
     */
    public boolean isExtraFlag0800() {
        return (actionFlags & 0x800) > 0;
    }

    public boolean isExtraFlag1000() {
        return (actionFlags & 0x1000) > 0;
    }

    public boolean isExtraFlag4000() {
        return (actionFlags & 0x4000) > 0;
    }

    public boolean isExtraFlag8000() {
        return (actionFlags & 0x8000) > 0;
    }

    public boolean isExtraFlag20000() {
        return (actionFlags & 0x20000) > 0;
    }

    public boolean isExtraFlag40000() {
        return (actionFlags & 0x40000) > 0;
    }

    /**
     * Leaves hairResult, skinResult, gestureResult, detectFlags, frameData, faceRect, hasFrame and
     * the fitting handle untouched, so those carry over between frames unless overwritten.
     */
    public void reset() {
        this.faceCount = 0;
        this.faceAction = 0;
        this.handCount = 0;
        this.actionFlags = 0;
        if (actionInfo != null) {
            actionInfo.reset();
        }
        this.dataLength = 0;
        this.width = 0;
        this.height = 0;
        this.rowStride = 0;
        this.pixelStride = 0;
        this.yuvBuffer = null;
        this.offsetX = 0;
        this.offsetY = 0;
        this.rgbBuffer = null;
        if (faces != null) {
            for (int i = 0; i < faces.length; i++) {
                faces[i].reset();
            }
        }
        if (hands != null) {
            for (int i = 0; i < hands.length; i++) {
                hands[i].reset();
            }
        }
        // extraInfos is dropped rather than reset, unlike faces and hands, whose objects are
        // reused.
        extraInfos = null;
        cvResultHandle = 0;
        frameCounter.count = 0;
    }

}
