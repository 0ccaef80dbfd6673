/*
 * Hands out TTDetectResult objects from a static ring of four reused instances and resets their
 * counters and mask fields before each use. A native method then fills the result from an
 * algorithm result handle, and the face fitting handle is attached to it. A result returned by one
 * call is handed out again, and reset, by the fourth call after it.
 */
package com.lm.cvlib.utils;

import com.lm.cvlib.common.TTDetectResult;

public class CvResultHelper {
  private static int RST_BUFFER_LEN = 4;
  private static int mRstBufferIndex = 0;
  private static TTDetectResult[] mRstBufferArray =
      new TTDetectResult[RST_BUFFER_LEN];

  private static TTDetectResult getDetectResult() {
    // The index wraps to 0 on reaching 4, so the modulo on the next line never changes it, and
    // calls cycle through slots 0, 1, 2, 3, 0 and so on.
    if (mRstBufferIndex == RST_BUFFER_LEN)
      mRstBufferIndex = 0;
    int index = (mRstBufferIndex++) % RST_BUFFER_LEN;
    // Each slot is created lazily on its first use and is reused after that.
    if (null == mRstBufferArray[index]) {
      mRstBufferArray[index] = new TTDetectResult();
    }
    TTDetectResult result = mRstBufferArray[index];
    result.faceCount = 0;
    result.cvBagMask = null;
    result.hasCvBgMask = false;
    result.resultCode = -1;
    result.faceAttributeCount = 0;
    result.handCount = 0;
    result.faceExtraCount = 0;
    return result;
  }

  public static TTDetectResult convertResult(long cvAlgoResultHandle,long cvFaceFittingResultHandle) {
    TTDetectResult result= getDetectResult();
    convertCvResult(cvAlgoResultHandle, result);
    result.cvFaceFittingResultHandle = cvFaceFittingResultHandle;
    return result;
  }

  private native static void
  convertCvResult(long cvAlgoResultHandle, TTDetectResult result);
}
