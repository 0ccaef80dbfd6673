package com.sollanor.fuport.business.effect.shareguide

/**
 * 分享引导相关回调
 */
interface ShareGuideListener {

    /**
     * 引导显示
     */
    fun onGuideShow()

    /**
     * 引导取消
     */
    fun onGuideDismiss()

    /**
     * 引导按钮点击
     */
    fun onGuideAction()
}
