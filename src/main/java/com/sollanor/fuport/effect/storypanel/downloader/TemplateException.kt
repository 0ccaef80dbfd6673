package com.sollanor.fuport.effect.storypanel.downloader

/**
 *   下载解压模板过程中产生的错误的统一异常
 */
open class TemplateException : RuntimeException()
