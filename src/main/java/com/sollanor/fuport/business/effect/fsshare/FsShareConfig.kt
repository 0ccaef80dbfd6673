/*
 * Gives one lazily built access point to the fs_share_guide table. Construction copies every row
 * into a private list, while findByFilmId queries the database on each call and turns any
 * exception there into null.
 */
package com.sollanor.fuport.business.effect.fsshare

import com.sollanor.fuport.business.effect.shareguide.ShareStickerGuideConfigDatabase
import com.bytedance.article.common.monitor.stack.b

class FsShareConfig private constructor() {
    private val tag = "FsShareConfig"
    private var config = FsShareConfigEntity()
    var database: ShareStickerGuideConfigDatabase

    init {
        database = ShareStickerGuideConfigDatabase.getDatabase()
        try {
            val allList  = database.fsShareDao.all
            config.sticker = arrayListOf<FsShareConfigItemData>().apply {
                addAll(allList)
            }
        } catch (e: Exception) {
           b.ensureNotReachHere(e)
        }
    }

    /**
     * 根据filmId查找引导分享配置
     */
    fun findByFilmId(filmId: Long): FsShareConfigItemData? {
        try {
            return database.fsShareDao.getByFilmId(filmId)
        } catch (e: Exception) {
             b.ensureNotReachHere(e)
        }
        return null
    }

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so the constructor and its full table read run
         * once, on first access.
         */
        val instance by lazy { FsShareConfig() }
    }
}
