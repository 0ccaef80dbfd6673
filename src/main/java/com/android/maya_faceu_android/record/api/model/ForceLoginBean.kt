/*
 * Holds the faceu_force flag; the companion names its two values, 1 and 0.
 */
package com.android.maya_faceu_android.record.api.model

import androidx.annotation.Keep

@Keep
data class ForceLoginBean(
    var faceu_force: Int
) {
    companion object {
        const val FACEU_FORCE = 1
        const val FACEU_NO_FORCE = 0
    }
}
