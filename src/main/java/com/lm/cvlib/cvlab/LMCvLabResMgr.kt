/*
 * Turns a cvlab type code into a model path by calling TTResHelper and taking the second value of
 * the pair it returns.
 */
package com.lm.cvlib.cvlab

import android.content.Context
import com.lm.cvlib.jni.LMCvLab
import com.lm.cvlib.utils.TTResHelper

object LMCvLabResMgr {

    // 初始化资源
    fun initRes(ctx: Context, type : Int) : String {
        // Stays empty, and is returned as is, when the type matches neither constant.
        var modelPath = ""
        if (LMCvLab.CVLAB_TYPE_HDRNET == type) {
            modelPath = initHdrNet(ctx)
        }else if (LMCvLab.CVLAB_TYPE_FACE_BEAUTIFY == type) {
            modelPath = initFaceBeautify(ctx)
        }
        return modelPath
    }

    // 初始化hdr资源
    private fun initHdrNet(ctx: Context) : String {
        return TTResHelper.handleTtHdrnetRes(ctx).second
    }

    // 初始化美颜
    private fun initFaceBeautify(ctx: Context) : String {
        return TTResHelper.handleTtFaceBeautifyRes(ctx).second
    }
}
