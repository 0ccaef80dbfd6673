/*
 * Keeps a process-wide search query and an optional string predicate, both freely reassignable by
 * any caller.
 */
package com.sollanor.fuport.gallery

object FilterHolder {
    @JvmField
    var searchQuery: String = ""
    @JvmField
    var searchFilter: ((String) -> Boolean)? = null
}
