/*
 * Hands out a ControlRegistry; callers reach its reset through getControl.
 */
package com.android.maya_faceu_android.record.control

/**
 * 拍摄页配置控制
 */
interface ControlProvider {

    fun getControl(): ControlRegistry

}
