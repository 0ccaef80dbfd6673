package com.sollanor.fuport.effect.storypanel.downloader

/**
 * @desc: 描述了已下载并解压的模板zip包的相关信息
 */
data class TemplateZipInfo(
        // 模板下载得到zip包的任务的相关信息
        val templateDownloadInfo: TemplateDownloadInfo,
        // 将zip包解压缩后的目录
        val unzipFilePath: String
)
