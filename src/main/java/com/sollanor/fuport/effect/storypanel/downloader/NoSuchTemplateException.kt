package com.sollanor.fuport.effect.storypanel.downloader

/**
 * @desc: 当模板不存在时抛出的异常
 */
class NoSuchTemplateException(private val effectId: Long) : TemplateException()
