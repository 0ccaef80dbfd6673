/*
 * Saves a record that holds only an id and an unzip path, so saveEffect receives no other field
 * from this helper.
 */
package com.sollanor.fuport.effect.panel.data

import com.sollanor.fuport.common.effectstg.EffectInfo
import com.sollanor.fuport.common.effectstg.EffectInfoStorage

/** Writes a downloaded effect's unzip path into the effect store. */
object EffectStorageHelper {
    fun updateUnzipUrl(storage: EffectInfoStorage, effectId: Long, unzipUrl: String) {
        val info = EffectInfo()
        info.effectId = effectId
        info.setUnzipUrl(unzipUrl)
        storage.saveEffect(info)
    }
}
