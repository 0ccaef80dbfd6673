/*
 * Runs an HDRNet model in native code to produce a grid, and reads the model's parameter block.
 * init resolves the shared model path once and creates a native handle. Each doDetect asks the
 * handle for the output size, lets native code fill a float array, then formatResult strips a
 * three-value header into a Result. getModelParam parses the parameter block once and caches it
 * for all instances. release or finalization frees the handle, so detection calls belong between
 * init and release.
 */
package com.lm.cvlib.cvlab

import android.content.Context
import android.graphics.Bitmap
import com.lm.cvlib.jni.LMCvLab
import java.nio.FloatBuffer

/**
 * @desc 调用jni接口, 得到结果
 */
class LMHdrnetDetector {

    // 静态变量 多个hdr共用
    companion object {
        /**
         * Shared by every detector in the process: the path is set by the first init and the
         * parameters by the first getModelParam call.
         */
        private var sModelPath : String? = null
        private var sModelParam : ModelParam? = null
    }

    private var mNativePtr : Long = 0

    // 初始化模型等初始化操作
    fun init(ctx : Context) {
        if(sModelPath == null) {
            sModelPath = LMCvLabResMgr.initRes(ctx, LMCvLab.CVLAB_TYPE_HDRNET)
        }
        mNativePtr = LMCvLab.nativeCreateHdrNet(sModelPath!!)
    }

    // 释放资源
    fun release() {
        if (mNativePtr != 0L) {
            LMCvLab.nativeReleaseHdrNet(mNativePtr)
            mNativePtr = 0
        }
    }

    // 根据buffer得到处理结果
    fun doDetect(imageData: ByteArray, width: Int, height: Int): Result {
        // A heap FloatBuffer is used so that array() exposes the backing storage the native call
        // writes into. Its size comes from the handle and includes the three header floats.
        val outGridFb = FloatBuffer.allocate(LMCvLab.nativeGetHdrNetGridSize(mNativePtr))
        LMCvLab.nativeRunHdrNetGrid(mNativePtr, imageData, width, height, outGridFb.array())
        return formatResult(outGridFb)
    }

    // 根据bitmap得到处理结果
    fun doDetect(bitmap: Bitmap): Result {
        val outGridFb = FloatBuffer.allocate(LMCvLab.nativeGetHdrNetGridSize(mNativePtr))
        LMCvLab.nativeRunHdrNetGrid(mNativePtr, bitmap, outGridFb.array())
        return formatResult(outGridFb)
    }

    // 格式化对应的结果
    private fun formatResult(outResult: FloatBuffer): Result {
        // Header layout: index 0 is grid x (returned as width), 1 is grid y (height), 2 is depth,
        // and the rest is grid data. For example, capacity 1027 leaves a 1024-float payload.
        val gridX = outResult.get(0).toInt()
        val gridY = outResult.get(1).toInt()
        val depth = outResult.get(2).toInt()
        val outGridFb = FloatBuffer.allocate(outResult.capacity() - 3)
        System.arraycopy(outResult.array(), 3, outGridFb.array(), 0, outGridFb.capacity())
        outGridFb.position(0)
        return Result(gridX, gridY, depth, outGridFb)
    }

    // 获取模型参数
    fun getModelParam() : ModelParam {
        // Cached once, so the values come from whichever handle calls this first, and later
        // detectors receive that same object.
        if(sModelParam == null) {
            val data = FloatArray(ModelParam.getBufferSize())
            LMCvLab.nativeGetHdrNetParam(mNativePtr, data)
            // Slices the 112-float block in order: 9 ccm, 3 ccm bias, 48 shifts, 48 slopes, 3 mix
            // weights, 1 mix bias. For example, the slopes start at index 9+3+48 = 60.
            var index = 0
            var tempRange = 9
            val ccm = FloatArray(tempRange)
            System.arraycopy(data, index, ccm, 0, tempRange)

            index += tempRange
            tempRange = 3
            val ccmBias = FloatArray(tempRange)
            System.arraycopy(data, index, ccmBias, 0, tempRange)

            index += tempRange
            tempRange = 48
            val shitfs = FloatArray(tempRange)
            System.arraycopy(data, index, shitfs, 0, tempRange)

            index += tempRange
            tempRange = 48
            val slopes = FloatArray(tempRange)
            System.arraycopy(data, index, slopes, 0, tempRange)

            index += tempRange
            tempRange = 3
            val channelMixWeight = FloatArray(tempRange)
            System.arraycopy(data, index, channelMixWeight, 0, tempRange)

            index += tempRange
            tempRange = 1
            val channelMixBias = FloatArray(tempRange)
            System.arraycopy(data, index, channelMixBias, 0, tempRange)

            sModelParam = ModelParam(ccm, ccmBias, shitfs, slopes, channelMixWeight, channelMixBias)
        }

        return sModelParam!!
    }

    // 回收时释放native资源
    protected fun finalize() {
        release()
    }

    // 定义模型参数类
    class ModelParam(val ccm : FloatArray,
        val ccmBias : FloatArray,
        val shitfs : FloatArray,
        val slopes : FloatArray,
        val channelMixWeight : FloatArray,
        val channelMixBias : FloatArray) {

        companion object {
            fun getBufferSize() : Int {
                // Must equal the sum of the slice lengths read in getModelParam, 112, or the
                // copies there would run past the array.
                return 9 + 3 + 48 + 48 + 3 + 1
            }
        }
    }

    // 定义结果类
    class Result(val width : Int, val height : Int, val depth : Int, val buffer : FloatBuffer)
}
