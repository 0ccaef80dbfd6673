package com.sollanor.fuport.core.deeplink

import android.text.TextUtils
import com.android.maya_faceu_android.record.model.StickerMsgModel
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.common.effectstg.EffectInfo
import com.sollanor.fuport.common.effectstg.EffectStgManager
import com.sollanor.fuport.common.storage.SettingsStore
import com.sollanor.fuport.effect.share.ShareInfo
import com.sollanor.fuport.facade.R

/**
 * 系统内发送道具卡片消息
 */
object StickerShareHelper {

    /**
     * 分享入口Id
     */
    private var shareSourceId: Int = 0

    /**
     * 分享入口Name
     */
    private var shareSource: String = ""

    /**
     * Stores the share entry point. Each call overwrites both values.
     */
    @JvmStatic
    fun setShareSource(id: Int, name: String) {
        shareSourceId = id
        shareSource = name
    }

    @JvmStatic
    fun getShareHintKey(info: EffectInfo): String {
        // Unlock-share is checked first, so an effect with both flags gets the unlock key. An
        // effect with neither gets an empty string.
        return when {
            isUnlockShare(info) -> {
                "unlock_sticker_to_friends"
            }
            isShareable(info) -> {
                "share_sticker_to_friend"
            }
            else -> {
                ""
            }
        }
    }

    @JvmStatic
    fun isUnlockShare(info: EffectInfo?): Boolean {
        // A null info gives false instead of throwing.
        return info?.let { ShareInfo(it).isImShareAction } ?: false
    }

    @JvmStatic
    fun isShareable(info: EffectInfo?): Boolean {
        return info?.let { ShareInfo(it).isShareStickerAction } ?: false
    }

    /**
     * Returns null for an id of zero or below, or when the effect is not in EffectStgManager.
     */
    @JvmStatic
    fun buildStickerMsg(effectId: Long): StickerMsgModel? {
        if (effectId <= 0) {
            return null
        }

        val info = EffectStgManager.getInstance().getEffect(effectId) ?: return null
        val shareInfo = ShareInfo(info)
        var extraTitle: String = ""
        var stickerType: StickerMsgModel.StickerType
        var iconUrl: String = ""
        var title: String = ""
        var shareTitle: String = ""
        // Branch order decides the type: IM-share wins over share-sticker, and anything else is
        // NORMAL.
        when {
            shareInfo.isImShareAction -> {
                stickerType = StickerMsgModel.StickerType.LOCK
                iconUrl = shareInfo.shareIconUrl
                title = shareInfo.title
                shareTitle = shareInfo.subTitle
                extraTitle = FuCore.getContext().getString(R.string.unlock_sticker_send_friends)
            }
            shareInfo.isShareStickerAction -> {
                stickerType = StickerMsgModel.StickerType.SHARE
                iconUrl = shareInfo.shareIconUrl
                title = shareInfo.title
                shareTitle = shareInfo.subTitle
                extraTitle = FuCore.getContext().getString(R.string.send_sticker_to_friends)
            }
            else -> {
                stickerType = StickerMsgModel.StickerType.NORMAL
                val settings: SettingsStore = SettingsStore.getInstance()
                // The icon URL is the string stored under settings key 20207, prefixed to the
                // effect's own icon URL.
                iconUrl = settings.getString(20207) + info.iconUrl
                title = FuCore.getContext().getString(R.string.str_im_unlock_sticker_send)
                shareTitle = FuCore.getContext().getString(R.string.str_click_to_use)
            }
        }

        // The NORMAL branch leaves extraTitle empty, so its extras map stays empty.
        val extras = linkedMapOf<String, String>()
        if (!TextUtils.isEmpty(extraTitle)) {
            extras.put("unlock_send_friends_title", extraTitle)
        }

        return StickerMsgModel(info.effectId.toString(), info.name, stickerType, iconUrl, title, shareTitle, extras)
    }
}
