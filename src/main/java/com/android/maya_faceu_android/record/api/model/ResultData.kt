/*
 * Generic response wrapper: error number, message, tips and payload, all nullable, defaulting
 * null.
 */
package com.android.maya_faceu_android.record.api.model

import androidx.annotation.Keep

@Keep
data class ResultData<T>(
    var err_no: Int? = null,
    var message: String? = null,
    var err_tips: String? = null,
    var data: T? = null
)
