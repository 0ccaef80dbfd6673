/*
 * Provides a lazily created single instance that reads sticker guide rows from the shared Room
 * database. On creation it copies all rows into configEntity. getItem queries one row by sticker
 * ID. A database exception in either place is reported to StackMonitor rather than thrown.
 */
package com.sollanor.fuport.business.effect.fsguide

import com.sollanor.fuport.business.effect.shareguide.ShareStickerGuideConfigDatabase
import com.bytedance.article.common.monitor.stack.StackMonitor

class FsStickerGuideConfigs {
    companion object {
        val INSTANCE: FsStickerGuideConfigs by lazy { FsStickerGuideConfigs() }
    }

    private var database = ShareStickerGuideConfigDatabase.getDatabase()
    private val TAG = "FsStickerConfig"
    private var configEntity = FsStickerConfigEntity()

    init {
        try {
            val resoures = database.fsStickerDao.loadAll()
            val list = ArrayList<FsStickerConfigItemData>()
            list.addAll(resoures)
            configEntity.resourceList = list
        } catch (e: Exception) {
            StackMonitor.ensureNotReachHere(e)
        }
    }

    /**
     * Returns null when the query throws.
     */
    fun getItem(id: Long): FsStickerConfigItemData? {
        var result: FsStickerConfigItemData? = null
        try {
            result = database.fsStickerDao.loadById(id)
        } catch (e: Exception) {
            StackMonitor.ensureNotReachHere(e)
        }
        return result
    }
}
