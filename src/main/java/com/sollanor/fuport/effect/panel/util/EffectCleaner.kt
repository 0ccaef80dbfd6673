/*
 * Deletes unzipped effect files from disk and then clears the stored records that listed them. It
 * does this through two callbacks of type (Any?) -> Unit, and both ignore their argument.
 * PanelRefreshAction reads the offline-effect entries of an EffectInfoStorage, and PanelInitAction
 * reads the dirty unzip paths of an EffectStgManager. In both, the files are removed before the
 * stored list is deleted, because the paths come from that list.
 */
package com.sollanor.fuport.effect.panel.util

import android.text.TextUtils
import com.sollanor.fuport.common.effectstg.EffectInfoStorage
import com.sollanor.fuport.common.effectstg.EffectStgManager
import com.lemon.faceu.sdk.utils.Logger
import com.lemon.ltcommon.util.SafeRunner
import com.lm.components.utils.FileUtils

class EffectCleaner {
    class PanelRefreshAction(val effectInfoStorage: EffectInfoStorage) : (Any?)->(Unit) {
        override fun invoke(p1: Any?) {
            SafeRunner.runSafely(null, null, {
                val unzipPathList = effectInfoStorage.offlineEffects
                // Null entries are skipped. Entries with an empty unzip path have no files
                // deleted, but their records are still dropped by deleteOfflineEffects below.
                for (item in unzipPathList.filterNotNull()) {
                    if (!TextUtils.isEmpty(item.unzipPath)) {
                        Logger.i("EffectCleaner", "clean down line effect id is ${item.effectId} path is ${item.unzipPath}")
                        FileUtils.safeDeleteFileOrDir(item.unzipPath)
                    }
                }
                effectInfoStorage.deleteOfflineEffects()
            })
        }

    }

    class PanelInitAction(val effectStgManager: EffectStgManager) : (Any?)->(Unit) {
        override fun invoke(p1: Any?) {
            SafeRunner.runSafely(null, null, {
                val dirtyPathList = effectStgManager.dirtyUnzipUrls
                for (item in dirtyPathList.filterNotNull()) {
                    FileUtils.safeDeleteFileOrDir(item)
                    Logger.i("EffectCleaner", "clean auto update effect path is $item")
                }
                effectStgManager.deleteAllDirtyEffects()
            })
        }
    }
}
