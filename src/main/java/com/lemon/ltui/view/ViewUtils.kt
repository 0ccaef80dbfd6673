/*
 * Provides small view helpers: a visibility check, a toggle that hides with GONE, and inflation
 * into a parent through the application.
 */
package com.lemon.ltui.view

import android.view.View
import android.view.ViewGroup
import com.sollanor.fuport.ktui.R
import com.lemon.ltcommon.extension.inflate2
import com.lemon.ltui.UiApp

private val weakViewId = R.id.weak_view_id

fun View.isVisible(): Boolean {
    return visibility == View.VISIBLE
}

fun View.setVisible(visible: Boolean) {
    // GONE, not INVISIBLE, so a hidden view also gives up its layout space.
    visibility = if (visible) View.VISIBLE else View.GONE
}

object ViewUtils {
    fun inflate(parent: ViewGroup, layoutResourceId: Int): View {
        return UiApp.application.inflate2(layoutResourceId, parent, true)
    }
}
