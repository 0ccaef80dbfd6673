/*
 * Builds the queue tip view with full-width layout params for a FrameLayout, inset by a margin
 * resource on the left, right and top and pushed below the status bar, which BaseGalleryActivity
 * adds to its popup container.
 */
package com.sollanor.fuport.uimodule.activity

import android.content.Context
import android.os.Build
import android.view.ViewGroup
import android.widget.FrameLayout
import com.sollanor.fuport.uimodule.R
import com.sollanor.fuport.uimodule.statusbar.StatusBarHelper
import com.sollanor.fuport.uimodule.view.QueueTopTipView

/**
 * Creates the top-of-screen [QueueTopTipView] used for queue tips.
 */
object TipsViewFactory {

    @JvmStatic
    fun create(context: Context, statusBarShown: Boolean?): QueueTopTipView {
        val view = QueueTopTipView(context)
        val lp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            context.resources.getDimension(R.dimen.app_queue_tips_height).toInt()
        )
        val margin = context.resources.getDimension(R.dimen.app_queue_tips_margin).toInt()
        // Default top margin is status bar height plus margin; with a height of 60 and a margin of
        // 16, top is 76 and left and right are 16.
        lp.topMargin = StatusBarHelper.getStatusBarHeight(context) + margin
        lp.leftMargin = margin
        lp.rightMargin = margin

        // Shown bar on API 21 and above puts the top at just the margin; below 21 the bar height
        // is added back. For null or false with a positive height, the result equals the defaults
        // with bottom 0.
        if (statusBarShown == true) {
            val topMargin = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                StatusBarHelper.getStatusBarHeight(context)
            } else 0
            lp.setMargins(margin, margin + topMargin, margin, 0)
        } else {
            val statusBarHeight = StatusBarHelper.getStatusBarHeight(context)
            if (statusBarHeight > 0) {
                lp.setMargins(margin, statusBarHeight + margin, margin, 0)
            }
        }
        view.layoutParams = lp
        return view
    }
}
