package com.sollanor.fuport.business.animation

/**
 * 快门动画配置
 */
internal data class ShutterConfig @JvmOverloads constructor(
        val version: Int,
        val status: Int,
        val beginTime: Long,
        val endTime: Long,
        val resourceUrl: String,
        val downloadStatus: Int
)
