/*
 * Wraps the possibly null sticker message delivered with an edit result.
 */
package com.sollanor.fuport.editor

import com.android.maya_faceu_android.record.model.StickerMsgModel

class StickerHolder(
    val stickerMsg: StickerMsgModel?
) {
}
