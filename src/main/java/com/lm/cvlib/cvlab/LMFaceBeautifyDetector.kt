/*
 * Wraps one native face-beautify handle. init resolves the model path once per process, then
 * creates the handle. The beautify calls pass that handle to native code, and release or
 * finalization frees it. Calls are meant to happen between init and release, and every instance
 * shares the one cached path.
 */
package com.lm.cvlib.cvlab

import android.content.Context
import android.graphics.Bitmap
import com.lm.cvlib.jni.LMCvLab

class LMFaceBeautifyDetector {

    // 多个face_beautify使用同一个模型路径
    companion object {
        /**
         * Filled by the first init and reused by every later instance, so resources are resolved
         * once per process.
         */
        private var sModelPath : String? = null
    }

    private var mNativePtr : Long = 0
    fun init(ctx: Context) {
        if (sModelPath == null) {
            sModelPath = LMCvLabResMgr.initRes(ctx, LMCvLab.CVLAB_TYPE_FACE_BEAUTIFY)
        }
        mNativePtr = LMCvLab.nativeCreateFaceBeautify(sModelPath!!)
    }

    fun release() {
        // Zero means no handle, so a repeated release, or finalize after release, frees the native
        // object only once.
        if (mNativePtr != 0L) {
            LMCvLab.nativeReleaseFaceBeautify(mNativePtr)
            mNativePtr = 0
        }
    }

    protected fun finalize() {
        release()
    }

    /**
     * 美颜
     */
    fun beautify(
        bitmapPtr: Long,
        width: Int,
        height: Int,
        faces_data: FloatArray,
        nfaces: Int,
        npoints: Int,
        type: Int,
        percent: Int,
        format: Int
    ): Int {
        return LMCvLab.nativeBeautify(mNativePtr, bitmapPtr, width, height, faces_data, nfaces, npoints, type, percent, format)
    }

    /**
     * bitmap进行美颜
     */
    fun beautifyBitmap(
        bitmap: Bitmap,
        width: Int,
        height: Int,
        faces_data: FloatArray,
        nfaces: Int,
        npoints: Int,
        type: Int,
        percent: Int,
        format: Int
    ): Int {
        // Returns -1 without calling native code when the bitmap has been recycled.
        if (bitmap.isRecycled) {
            return -1
        }
        return LMCvLab.nativeBeautifyBitmap(mNativePtr, bitmap, width, height, faces_data, nfaces, npoints, type, percent, format)
    }
}
