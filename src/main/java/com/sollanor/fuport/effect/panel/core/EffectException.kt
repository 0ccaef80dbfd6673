package com.sollanor.fuport.effect.panel.core

/** 特效模块异常的基类。 */
open class EffectException : RuntimeException()
