package com.sollanor.fuport.effect.util

import com.sollanor.fuport.common.effectstg.EffectInfo

/** Tests on an effect's stored flags. */
object EffectChecker {

    /** A trigger effect reacts to a touch on the preview (is_touchable 1). */
    @JvmStatic
    fun isTriggerEffect(info: EffectInfo?): Boolean = info != null && info.isTouchable == 1
}
