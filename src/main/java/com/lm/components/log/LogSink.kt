package com.lm.components.log

/**
 * Output target for Logger. Implementations receive every message and filter by level themselves.
 */
interface LogSink {

    fun uninit()

    fun println(level: Int, tag: String, text: String)

    fun flush()

    // level 最低输出日志级别
    // enabled 是否开启日志写入
    fun onConfigChanged(enabled: Boolean, level: Int)

}
