/*
 * Keeps one lazily created SharedPreferences wrapper over the share_sticker_guide_config file and
 * exposes whether the publish status flag is set.
 */
package com.sollanor.fuport.business.effect.shareguide

import android.content.Context
import android.content.SharedPreferences

/**
 * 引导贴纸SP数据
 */
class ShareGuidePrefs private constructor(context: Context) {
    private val prefsName =  "share_sticker_guide_config"
    var publishStatusKey = "share_publish_status"

    private var mContext: Context
    var sp: SharedPreferences

    init {
        // Only the application context is kept, so an Activity passed to the first getInstance
        // call is not retained, and contexts passed to later calls are ignored.
        mContext = context.applicationContext
        sp = mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
    }

    val isPublished: Boolean
        get() = sp.getInt(publishStatusKey, 0) == 1

    companion object {
        private var instance: ShareGuidePrefs? = null

        fun getInstance(context: Context): ShareGuidePrefs {
            if (instance == null) {
                instance = ShareGuidePrefs(context)
            }
            return instance!!
        }
    }
}
