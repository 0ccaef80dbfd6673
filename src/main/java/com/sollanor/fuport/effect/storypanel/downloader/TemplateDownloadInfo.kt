package com.sollanor.fuport.effect.storypanel.downloader

/**
 * @desc: 描述了当前模板的下载信息
 */
data class TemplateDownloadInfo(
        // 模板下载后的保存位置
        val savePath: String,
        // 下载时间
        val downloadTime: Long,
        // 模板文件大小
        val fileSize: Long,
        // 当前状态为模板下载成功
        private val downloadState: Int = 3
)
