/*
 * Gathers the effect panel's shared settings in one singleton. Most values are @JvmField so Java
 * can read them directly, and several can be reassigned at runtime. The effect directory is
 * resolved and created once, on first access.
 */
package com.sollanor.fuport.effect.panel.data

import android.content.Context
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.contants.Constants
import com.sollanor.fuport.libeffect.R
import com.lemon.ltcommon.extension.ensureDirectory

object EffectPanelConfig {
    private val reservedValue = 2L

    // 限制为5个
    @JvmField
    var defaultLimit = 5

    /**
     * Preset ids count down from -1000 in steps of one, so each stays negative and differs from
     * the others.
     */
    @JvmField
    var presetIdOne = -1000L
    @JvmField
    var presetIdTwo = -1001L
    private val presetIdThree = -1002L
    private val presetIdFour = -1003L
    @JvmField
    var presetIdFive = -1004L
    @JvmField
    var presetIdSix = -1005L
    @JvmField
    var presetIdSeven = -1006L
    @JvmField
    var presetIdEight = -1007L
    @JvmField
    var presetIdNine = -1008L

    @JvmField
    val effectDeleteItemLayout = R.layout.effect_delete_item
    private val effectDownloadItemLayout = R.layout.effect_download_item
    private val effectItemWithTextLayout = R.layout.effect_item_with_text
    @JvmField
    val effectItemLayout = R.layout.effect_item
    @JvmField
    val effectEmptyItemLayout = R.layout.effect_empty_item
    private val effectNoneItemLayout = R.layout.effect_none_item
    @JvmField
    val collectionTipItemLayout = R.layout.collection_tip_item
    @JvmField
    val effectOperationItemLayout = R.layout.effect_operation_item

    /**
     * `by lazy` is synchronized by default, so the path is chosen and the directory created only
     * once per process, even with concurrent first reads.
     */
    @JvmStatic
    val effectDir: String by lazy {
        val absolutePath = if (Constants.USE_INTERNAL_STORAGE) {
            FuCore.getContext().getDir("effect", Context.MODE_PRIVATE).absolutePath
        } else {
            Constants.APP_DIR + "/effect"
        }
        // Makes sure the directory exists before the path is first handed out; later reads return
        // the cached string without checking again.
        absolutePath.ensureDirectory()
        absolutePath
    }
}
