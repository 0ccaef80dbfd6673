package com.android.maya_faceu_android.record.record

import android.view.KeyEvent
import androidx.lifecycle.LifecycleOwner

// 外面通过该接口与 UIFragment 交互
interface IRecorder {
    // 界面模式
    enum class RecordMode {
        /**
         * A recorder UI mode; each constant is a separate mode.
         */
        Sticker, // 道具
        StoryTemplate, // 创意
        NORMAL // 普通模式
    }

    // 获取到 editFragment
    fun getEditFragment(): LifecycleOwner

    // 生命周期
    fun onResume()

    // 生命周期
    fun onPause()

    /**
     * Returns true when the recorder consumed the key; MainActivity then skips super.
     */
    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean

    fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean

    /**
     * Left empty so that companion extensions can be declared on IRecorder.
     */
    companion object
}
