/*
 * Callback the camera publisher uses to show a sticker, with or without message, mode and head
 * type details.
 */
package com.sollanor.fuport.editor

import com.android.maya_faceu_android.record.model.StickerMsgModel
import com.android.maya_faceu_android.record.record.IRecordDelegate
import com.sollanor.fuport.decorate.data.DecorateParams

interface EditorListener {

    fun showSticker(params: DecorateParams)

    /**
     * The defaults let callers pass only params, which gives no model, head type B mode and no
     * head type.
     */
    fun showStickerWithMessage(
        params: DecorateParams,
        model: StickerMsgModel? = null,
        mode: Int = IRecordDelegate.RecordDefaults.defaultHeadTypeB,
        headType: IRecordDelegate.HeadType? = null
    )


    companion object
}
