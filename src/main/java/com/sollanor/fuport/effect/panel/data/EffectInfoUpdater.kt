/*
 * Applies a caller's edits to an EffectInfo while holding its lock, then passes only the changed
 * fields to storage.
 */
package com.sollanor.fuport.effect.panel.data

import com.sollanor.fuport.common.effectstg.EffectInfo
import com.sollanor.fuport.common.effectstg.EffectInfoStorage

fun updateEffectInfo(effectInfo: EffectInfo, effectInfoStorage: EffectInfoStorage, action: (EffectInfo) -> Unit) {
    synchronized(effectInfo) {
        val effectId = effectInfo.effectId
        // Clearing first keeps changes made before this call out of the saved mask.
        effectInfo.resetMask()
        action(effectInfo)
        // the mask now marks only the fields changed by action
        val contentValues = effectInfo.getDatabaseContentValues()
        // Read before the second reset, which clears the mask for the next update.
        val bitMask = effectInfo.bitMask
        effectInfo.resetMask()
        org.jetbrains.anko.b.a(effectInfo) { effectInfoStorage.upsertEffect(effectId, bitMask, contentValues) }
    }
}
