/*
 * Recolors the title and the toolbar's text between black and white, and switches the host
 * activity's window into and out of a stable fullscreen layout. setFullscreen(true) stores the
 * window's previous system UI flags in savedUiVisibility, and setFullscreen(false) writes them
 * back, so the two calls must come in that order.
 */
package com.sollanor.fuport.business.decorate

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.sollanor.fuport.facade.R
import com.sollanor.fuport.uimodule.view.EffectsButton
import com.sollanor.fuport.uimodule.view.ImageTextBtn
import com.lm.components.utils.ScreenUtils

/**
 * 负责绘制预览组件，管理状态栏
 */
class PreviewDecorator(
        private val mContext: Context,
        private val editButton: ImageTextBtn,
        private val cancelButton: ImageTextBtn,
        private val nextButton: ImageTextBtn,
        private val saveCircleView: SaveCircleView
) {

    internal var topBar: RelativeLayout? = null
    internal var bottomBar: RelativeLayout? = null
    internal var contentContainer: FrameLayout? = null
    internal var shareButton: EffectsButton? = null
    internal var titleText: TextView? = null
    /**
     * applyTextColor walks this group's direct children and, inside each child that is a
     * ViewGroup, recolors its TextViews; deeper levels are not reached.
     */
    internal var toolbarGroup: ViewGroup? = null

    /**
     * System UI flags captured by the last setFullscreen(true). The value stays 0 until then, so
     * restoring before any save sets the window's flags to 0.
     */
    private var savedUiVisibility = 0

    private fun applyTextColor(color: Int) {
        // Any exception ends the recoloring silently, and TextViews already changed keep the new
        // color.
        try {
            val count = toolbarGroup?.childCount ?: return
            for (i in 0..count) {
                val group = toolbarGroup?.getChildAt(i)
                if (group is ViewGroup) {
                    val childCount = group.childCount
                    for (j in 0..childCount) {
                        val view = group.getChildAt(j)
                        if (view is TextView) {
                            view.setTextColor(color)
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    fun setLightMode(isLightMode: Boolean) {
        if (isLightMode) {
            titleText?.setTextColor(mContext.resources.getColor(R.color.black))
            applyTextColor(mContext.resources.getColor(R.color.black))
        } else {
            titleText?.setTextColor(mContext.resources.getColor(R.color.white))
            applyTextColor(mContext.resources.getColor(R.color.white))
        }
    }

    fun setFullscreen(isFullscreen: Boolean, target: BaseDecorateFragment?) {
        if (isFullscreen) {
            // The value saved is the visibility from before the fullscreen flags were applied.
            savedUiVisibility = applyFullscreenFlags(target?.activity!!)
        } else {
            target?.activity?.window?.decorView?.systemUiVisibility = savedUiVisibility
        }
    }

    /**
     * Applies the fullscreen layout flags and returns the previous system UI visibility.
     */
    private fun applyFullscreenFlags(activity: Activity): Int {
        val window = activity.window
        val decorView = window.decorView
        val originalVisibility = decorView.systemUiVisibility

        // Always stable fullscreen layout; the status bar itself is hidden only when it need not be shown
        decorView.systemUiVisibility = if (ScreenUtils.instance.shouldShowStatusBar(decorView.context)) {
            // Kotlin's and/or infix calls bind left to right, so this is (original and not
            // FULLSCREEN) or LAYOUT_FULLSCREEN or LAYOUT_STABLE. For example, an original 0x4
            // becomes 0x500: the status bar shows while content still lays out beneath it.
            originalVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN.inv() or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        } else {
            // Here the FULLSCREEN bit is added as well, so an original 0 becomes 0x504.
            originalVisibility or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
        return originalVisibility
    }
}
