/*
 * Declares the JNI entry points of the cvlib native library and the type codes that select model
 * resources. Each create function returns a handle. That handle is passed as nativePtr to the
 * related calls and must be freed by the matching release function.
 */
package com.lm.cvlib.jni

import android.graphics.Bitmap

object LMCvLab {

    val CVLAB_TYPE_HDRNET = 10000
    /**
     * Face beautify is 10001, one above HDRNet; LMCvLabResMgr branches on these two values.
     */
    val CVLAB_TYPE_FACE_BEAUTIFY = CVLAB_TYPE_HDRNET + 1

    init {
        // A load failure is swallowed, so the object still initializes. A missing library then
        // surfaces only when an external function is called, as an UnsatisfiedLinkError.
        try {
            System.loadLibrary("cvlib")
        }catch (ex: Throwable) {
            // 加载失败时忽略
        }
    }

    // 初始化模型路径
    external fun nativeRegisterModelPath(type : Int, modelPath : String) : Int

    // region hdr相关

    // 创建hdr模型
    external fun nativeCreateHdrNet(modelPath : String) : Long

    // hdrnet销毁
    external fun nativeReleaseHdrNet(nativePtr: Long)

    // 获取hdr grid的size
    external fun nativeGetHdrNetGridSize(nativePtr: Long) : Int

    // hdr运行结果
    external fun nativeRunHdrNetGrid(
        nativePtr: Long,
        bitmap: Bitmap,
        outGrid: FloatArray
    ): Int

    // 根据buffer得到处理结果
    external fun nativeRunHdrNetGrid(
        nativePtr: Long,
        imageData: ByteArray, width: Int, height: Int,
        outGrid: FloatArray
    ): Int

    // 模型参数
    external fun nativeGetHdrNetParam(
        nativePtr: Long,
        outParam : FloatArray
    ) : Int

    // endregion

    // region face beauty相关

    // 创建美颜模型
    external fun nativeCreateFaceBeautify(modelPath : String): Long

    // face beauty销毁资源
    external fun nativeReleaseFaceBeautify(nativePtr : Long)

    /**
     * bitmapPtr is a raw pointer value passed as a Long, while nativeBeautifyBitmap receives the
     * Bitmap object itself.
     */
    external fun nativeBeautify(nativePtr : Long, bitmapPtr: Long, width: Int, height: Int, faces_data:FloatArray,
                                nfaces: Int, npoints: Int, type: Int, percent: Int, format: Int) : Int

    external fun nativeBeautifyBitmap(nativePtr : Long, bitmap: Bitmap, width: Int, height: Int, faces_data:FloatArray,
                                      nfaces: Int, npoints: Int, type: Int, percent: Int, format: Int) : Int
    // endregion
}
