/*
 * One global, mutable Launcher slot, null until some code assigns it.
 */
package com.sollanor.fuport.core.launcher

object LauncherHolder {
    @JvmField
    var launcher: Launcher? = null
}
