/*
 * fastjson reads this flag from the enable_af_ot key, and it stays false when the key is absent.
 */
package com.sollanor.fuport.business.policy

import androidx.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

@Keep
class AfSettingsEntity {
    /**
     * surpport AF
     */
    @JSONField(name = "enable_af_ot")
    var enable_af_ot: Boolean = false
}
