/*
 * Event that carries an effect's type and id, and sets the id string EffectAppliedEvent when it is
 * built.
 */
package com.sollanor.fuport.common.events

import com.lm.components.thread.event.Event

/**
 *    description ：特效被叠加之后发出此事件
 */
class EffectAppliedEvent(@JvmField val type: Int, @JvmField val effectId: Long) : Event() {
    init {
        id = "EffectAppliedEvent"
    }

    companion object {

    }

}
