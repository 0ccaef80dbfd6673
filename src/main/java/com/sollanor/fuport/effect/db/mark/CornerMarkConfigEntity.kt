/*
 * JSON container whose resource_list array fastjson parses into corner mark items.
 */
package com.sollanor.fuport.effect.db.mark

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
class CornerMarkConfigEntity {
    @JSONField(name = "resource_list")
    var markInfoList: MutableList<CornerMarkItemData>? = null
}
