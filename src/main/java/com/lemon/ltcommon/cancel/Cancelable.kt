/*
 * Declares a single cancel hook for tasks that may be stopped early.
 */
package com.lemon.ltcommon.cancel

/**
 *任务需要取消或者终止，可以让实现这个接口。
 */
interface Cancelable {
    fun cancel()

    companion object
}
