/*
 * Holds shared Long ID values, exposed to Java callers as static fields.
 */
package com.sollanor.fuport.business.effect

import kotlin.jvm.JvmField

class GuideConstants {
    companion object {
        @JvmField
        val NO_ID: Long = 0L

        @JvmField
        var FIRST_ID: Long = 1L

        @JvmField
        var SECOND_ID: Long = 2L

    }
}
