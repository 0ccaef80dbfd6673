/*
 * A window-attachment check that takes null and gives false for it.
 */
package com.lemon.ltui.util

import android.view.View

object ViewStateUtils {
    fun isAttached(view: View?): Boolean = view != null && view.isAttachedToWindow
}
