/*
 * Holds the sticker config items read from the resource_list JSON key.
 */
package com.sollanor.fuport.business.effect.fsguide

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
class FsStickerConfigEntity {
    @JSONField(name = "resource_list")
    var resourceList: List<FsStickerConfigItemData>? = null
}
