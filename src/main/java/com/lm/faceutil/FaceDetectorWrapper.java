/*
 * Finds at most one face in an RGBA frame with Android's FaceDetector, rebuilding the detector and
 * an ARGB_8888 work bitmap only when the frame size changes. Found faces come back in a new array,
 * or null when none are found.
 */
package com.lm.faceutil;

import android.graphics.Bitmap;
import android.media.FaceDetector;
import android.media.FaceDetector.Face;

import java.nio.Buffer;

public final class FaceDetectorWrapper {

    private Bitmap frameBitmap;
    private int mWidth;
    private int mHeight;
    private FaceDetector faceDetector;
    private Face[] faces;
    private int maxFaces = 1;

    public FaceDetectorWrapper() {
        faces = new Face[maxFaces];
    }

    // 当相机大小变化后，必须重新创建人脸检测器，若尺寸不变，则不重新创建
    public synchronized Face[] detectFaces(Buffer rgbaBuffer, int w, int h) {
        if (faceDetector == null || mWidth != w || mHeight != h) {
            mWidth = w;
            mHeight = h;
            faceDetector = new FaceDetector(mWidth, mHeight, maxFaces);
            if (frameBitmap != null && !frameBitmap.isRecycled()) {
                frameBitmap.recycle();
            }
            frameBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        }

        // Pixels are read from position 0 and the caller's position is restored afterwards. The
        // buffer must hold at least w * h * 4 bytes.
        int curPos = rgbaBuffer.position();
        rgbaBuffer.position(0);
        frameBitmap.copyPixelsFromBuffer(rgbaBuffer);
        rgbaBuffer.position(curPos);

        Bitmap frameRGB565 = frameBitmap.copy(Bitmap.Config.RGB_565, true);
        int nfaces = faceDetector.findFaces(frameRGB565, faces);
        Face[] retFaces = null;
        frameRGB565.recycle();
        if (nfaces > 0) {
            retFaces = new Face[nfaces];
            for (int i = 0; i < retFaces.length; i++) {
                retFaces[i] = faces[i];
                // Each handed-out slot is nulled so the returned Face objects are not the ones the
                // array holds for the next call.
                faces[i] = null;
            }
        }
        return retFaces;
    }
}
