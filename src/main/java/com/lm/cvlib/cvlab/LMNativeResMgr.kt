/*
 * Resolves the HDRNet model path and registers it with native code under the HDRNet type code.
 */
package com.lm.cvlib.cvlab

import android.content.Context
import com.lm.cvlib.jni.LMCvLab

object LMNativeResMgr {
    /**
     * 初始化hdr资源
     */
    fun initHdrRes(ctx: Context) {
        val hdrPath = LMCvLabResMgr.initRes(ctx, LMCvLab.CVLAB_TYPE_HDRNET)
        LMCvLab.nativeRegisterModelPath(LMCvLab.CVLAB_TYPE_HDRNET, hdrPath)
    }
}
