/*
 * Provides a lazily built access point to the share_sticker_guide table. It loads every row into a
 * private list at construction and queries the database by effectId on demand, with both steps
 * locked on the instance.
 */
package com.sollanor.fuport.business.effect.shareguide

import com.bytedance.article.common.monitor.stack.b

class ShareStickConfig private constructor(){
    private val tag = "ShareStickConfig"
    private var config = ShareStickerConfigEntity()
    lateinit var shareStickerGuideConfigDatabase: ShareStickerGuideConfigDatabase

    init {
        try {
            synchronized(this) {
                shareStickerGuideConfigDatabase = ShareStickerGuideConfigDatabase.getDatabase()
                val allList = shareStickerGuideConfigDatabase.shareStickerDao.all
                config.sticker = arrayListOf<ConfigItemData>().apply {
                    addAll(allList)
                }
            }
        } catch (e: Throwable) {
            b.ensureNotReachHere(e)
        }
    }

    /**
     * 根据effectId查找引导分享配置
     */
    fun findByEffectId(effectId: Long): ConfigItemData? {
        synchronized(this) {
            try {
                // If the database could not be opened in init, the lateinit field is unset. The
                // UninitializedPropertyAccessException it throws here is then caught, and null is
                // returned.
                return shareStickerGuideConfigDatabase.shareStickerDao.getByEffectId(effectId)
            } catch (e: Exception) {
                b.ensureNotReachHere(e)
            }
            return null
        }
    }

    companion object {
        val instance by lazy { ShareStickConfig() }
    }
}
