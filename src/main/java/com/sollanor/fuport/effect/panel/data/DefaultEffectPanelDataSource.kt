/*
 * Supplies the sealed data source with the storage from EffectStgManager.getInstance() and a new
 * EffectUpdateExecutor on each createExecutor call.
 */
package com.sollanor.fuport.effect.panel.data

import com.sollanor.fuport.common.effectstg.EffectInfoStorage
import com.sollanor.fuport.common.effectstg.EffectStgManager
import com.sollanor.fuport.effect.executor.EffectUpdateExecutor

object DefaultEffectPanelDataSource : EffectPanelDataSource() {

    override val storage: EffectInfoStorage = EffectStgManager.getInstance()

    override fun createExecutor(): EffectUpdateExecutor {
        return EffectUpdateExecutor()
    }
}
