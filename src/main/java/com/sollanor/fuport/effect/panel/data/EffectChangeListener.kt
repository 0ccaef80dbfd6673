/*
 * Callback interface that receives an effect id, its EffectInfo and a sub id.
 */
package com.sollanor.fuport.effect.panel.data

import com.sollanor.fuport.common.effectstg.EffectInfo

interface EffectChangeListener {

    fun onEffectChanged(id: Long, info: EffectInfo, subId: Long)

}
