/*
 * Holds one global page listener taking an Int, which any caller can set, replace or clear.
 */
package com.sollanor.fuport.gallery

object CallbackHolder {
    @JvmField
    var pageListener: ((Int) -> Unit)? = null
}
