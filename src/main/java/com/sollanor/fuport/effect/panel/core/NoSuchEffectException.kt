package com.sollanor.fuport.effect.panel.core

/** 请求的 effectId 找不到对应的特效。 */
class NoSuchEffectException(
  private val effectId: Long
) : EffectException()
