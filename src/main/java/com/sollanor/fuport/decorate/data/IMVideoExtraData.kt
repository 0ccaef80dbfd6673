/*
 * Holds IM video extras: a nullable cut-case flag and a private message id.
 */
package com.sollanor.fuport.decorate.data

data class IMVideoExtraData @JvmOverloads constructor(
    var isIMVideoCutCase: Boolean? = false,
    private var imMsgUUId: String = ""
)
