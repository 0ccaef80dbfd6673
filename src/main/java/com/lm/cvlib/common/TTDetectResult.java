/*
 * Holds one frame's detection output: fixed arrays for up to ten faces, face extras, attribute
 * sets and hands, plus a background mask buffer, skeleton results and two native result handles.
 * An instance is the first argument of each of LMDetector's doDetect methods. finalize releases
 * any nonzero native handle through a fresh LMDetector.
 */
package com.lm.cvlib.common;

import com.lm.cvlib.jni.LMDetector;

public class TTDetectResult
{
    public int resultCode;

    public int faceCount;
    /**
     * Slots start null, as Java fills object arrays; faceCount gives how many leading entries are
     * in use.
     */
    public TTFaceInfoBase[] faceInfoBases = new TTFaceInfoBase[10];


    public int faceExtraCount;
    public TTFaceInfoExtra[] faceInfoExtras = new TTFaceInfoExtra[10];

    public int faceAttributeCount;
    public TTFaceAttributeInfo[] attributeInfos = new TTFaceAttributeInfo[10];

    public long cvFaceFittingResultHandle;
    public long cvResultHandle;

    public int handCount;
    public TTHand[] hands = new TTHand[10];


    public byte[] cvBagMask;
    /**
     * These are static, so each getCvBgMask call overwrites them for every instance at once.
     */
    public static int BgMask_W = 128;
    public static int BgMsk_H = 272;
    public boolean hasCvBgMask;

    public TTSkeletonResult skeletonResult = new TTSkeletonResult();

    /**
     * Reuses the buffer while its length equals width*height (e.g. 128*272 = 34816 bytes) and
     * allocates a new array otherwise.
     */
    private byte [] getCvBgMask(int width, int height){

        BgMask_W = width;
        BgMsk_H = height;

        if(cvBagMask == null || cvBagMask.length != width * height){
            cvBagMask = new byte[width * height];
        }
        return cvBagMask;
    }



    @Override
    protected void finalize() throws Throwable {

        // Each handle is zeroed after release so that a repeated finalize does not free it twice.
        if (cvResultHandle != 0) {
            LMDetector detector = new LMDetector();
            detector.destroyLMResult(cvResultHandle);
            cvResultHandle = 0;
        }

        if (cvFaceFittingResultHandle != 0) {
            LMDetector detector = new LMDetector();
            detector.destroyFaceFittingResult(cvFaceFittingResultHandle);
            cvFaceFittingResultHandle = 0;
        }

        super.finalize();
    }

    public TTDetectResult(){
    }
}
