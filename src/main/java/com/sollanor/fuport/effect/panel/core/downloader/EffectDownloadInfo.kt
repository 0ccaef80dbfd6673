package com.sollanor.fuport.effect.panel.core.downloader

/** 特效压缩包的下载结果，记录下载文件的保存路径。 */
data class EffectDownloadInfo(
  val savePath: String,
  val downloadTime: Long,
  val fileSize: Long
)
