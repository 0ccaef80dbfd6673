/*
 * Runs a face beautify pass over one image through a shared LMFaceBeautifyDetector. The detector
 * is created and initialised on the first call that has faces, then kept in a static field. The
 * public beautify entry forwards to a private worker, which chooses the native-pointer path or the
 * Bitmap path, logs the time taken and returns the detector's result code.
 */
package com.lm.faceutil;

import com.lm.camerabase.config.AppContext;
import com.lm.camerabase.common.BitmapInfo;
import com.lm.camerabase.utils.Logger;
import com.lm.cvlib.cvlab.LMFaceBeautifyDetector;

public final class BeautyHelper {

    /**
     * Null until the first call with faces; every later caller shares this instance.
     */
    public static LMFaceBeautifyDetector beautifier;

    private static int beautifyFaces(BitmapInfo bitmapInfo, float[] faceAllPoints, int nfaces, int face_key_cnt) {
        // Returned unchanged when nfaces is zero or negative, because no detector call is made
        // then.
        int ret = 10;
        if (nfaces > 0) {
            // lazy init
            if (beautifier == null) {
                beautifier = new LMFaceBeautifyDetector();
                beautifier.init(AppContext.mContext);
            }
            LMFaceBeautifyDetector detector = beautifier;
            long startcost = System.currentTimeMillis();
            // A non-zero nativePtr sends the image by native address. The two branches differ only
            // in the last argument: 2 when format is 2, and 1 otherwise.
            if (bitmapInfo.nativePtr != 0L) {
                if (bitmapInfo.format == 2) {
                    ret = detector.beautify(bitmapInfo.nativePtr,
                            bitmapInfo.width, bitmapInfo.height,
                            faceAllPoints, nfaces, 106,
                            1,
                            -1,
                            2);
                } else {
                    ret = detector.beautify(bitmapInfo.nativePtr,
                            bitmapInfo.width, bitmapInfo.height,
                            faceAllPoints, nfaces, 106,
                            1,
                            -1,
                            1);
                }
            } else {
                ret = detector.beautifyBitmap(bitmapInfo.getBitmap(),
                        bitmapInfo.width, bitmapInfo.height,
                        faceAllPoints, nfaces, 106,
                        1,
                        -1,
                        1);
            }
            long cost = System.currentTimeMillis() - startcost;
            Logger.i("BeautyHelper", "beautify cost:" + cost);
        }
        Logger.i("BeautyHelper", "beautifyBitmap nfaces: " + nfaces + ", src.format: "
                + bitmapInfo.format + ", ret: " + ret);

        return ret;
    }

    public static int beautify(BitmapInfo bitmapInfo, float[] allFacePoints, int nFaces) {
        return beautifyFaces(bitmapInfo, allFacePoints, nFaces, 106);
    }

}
