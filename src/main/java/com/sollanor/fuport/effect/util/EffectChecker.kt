package com.sollanor.fuport.effect.util

import com.sollanor.fuport.common.effectstg.EffectInfo

/** Tests on an effect's stored flags. */
object EffectChecker {

    /** A trigger effect reacts to a touch on the preview (is_touchable 1). */
    @JvmStatic
    fun isTriggerEffect(info: EffectInfo?): Boolean = info != null && info.isTouchable == 1

    /** An effect that triggers itself without a touch; the stored effect data has no such flag, so none is. */
    @JvmStatic
    fun isAutoTriggered(info: EffectInfo?): Boolean = false
}
