package com.sollanor.fuport.effect.panel.data

import com.sollanor.fuport.common.effectstg.EffectInfoStorage
import com.sollanor.fuport.common.effectstg.EffectStorageV2
import com.sollanor.fuport.effect.executor.EffectUpdateExecutor

object DefaultEffectPanelDataSource : EffectPanelDataSource() {

    override val storage: EffectInfoStorage = EffectStorageV2.getInstance()

    /**
     * Each call returns a new executor, which observeEffects installs as the shared core.
     */
    override fun createExecutor(): EffectUpdateExecutor {
        return EffectUpdateExecutor()
    }
}
