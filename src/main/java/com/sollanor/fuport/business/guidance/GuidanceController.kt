/*
 * Places one reusable tip bubble for the ratio guide in a container, next to an anchor view.
 * showTip runs only when the companion flags guideReady and enabled are both true and setting 159
 * reads 1. It then measures the bubble, centers it over the anchor (or below it when there is no
 * room above) and positions it through top-left margins. removeTipFromParent and setVisibility act
 * on the same bubble and do nothing before showTip first builds it.
 */
package com.sollanor.fuport.business.guidance

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.common.bitmap.ScreenInfo
import com.sollanor.fuport.common.storage.SettingsStore
import com.sollanor.fuport.facade.R
import com.sollanor.fuport.uimodule.view.DialogTipsTextView
import com.lm.components.utils.DisplayUtils
import com.lm.components.utils.DeviceUtils

class GuidanceController {

    private var tipView: DialogTipsTextView? = null

    fun showTip(container: ViewGroup, view: View) {
        if (!guideReady || !enabled) {
            return
        }
        // An unset value reads as 3, so the tip stays hidden until the setting is stored as 1.
        val type = SettingsStore.getInstance().getInt(159, 3);
        if (type != 1) {
            return
        }
        val pos = IntArray(2)
        view.getLocationInWindow(pos)
        val targetX = pos[0] + view.measuredWidth / 2
        val targetY = pos[1]

        if (tipView == null) {
            tipView = DialogTipsTextView(view.context).apply {
                val padding: Int = ScreenInfo.dpToPx(8.0f)
                setText(view.context.getString(R.string.ratio_guide_tips))
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f)
                setTextColor(-0x1)
                setPadding(padding, padding, padding, padding)
            }
        } else {
            // The reused bubble is taken out of the container so that the addView below can put it
            // back.
            container.removeView(tipView)
        }
        tipView?.let {
            // UNSPECIFIED lets the bubble take its natural size; the screen size is only a hint.
            val screenWidth = View.MeasureSpec.makeMeasureSpec(
                ScreenInfo.getScreenWidth(),
                View.MeasureSpec.UNSPECIFIED
            )
            val screenHeight = View.MeasureSpec.makeMeasureSpec(
                ScreenInfo.getScreenHeight(),
                View.MeasureSpec.UNSPECIFIED
            )
            it.measure(screenWidth, screenHeight)
            val halfTipWidth = it.measuredWidth / 2f
            // Example: a targetX of 40 with a 200 px bubble gives a half width of 100, so the
            // bubble is pinned at x 0 and -60 goes to setArrowCenterOffsetX; a targetX of 300
            // gives x 200.
            val tipX = if (targetX < halfTipWidth) {
                it.setArrowCenterOffsetX(
                    targetX - halfTipWidth
                )
                0
            } else {
                (targetX - halfTipWidth).toInt()
            }

            val gap = DisplayUtils.dpToPx(4.0f)
            // Example: targetY 500, gap 12, height 100 and status bar 60 give 328. A negative
            // result switches to orientation 1 and places the bubble gap pixels below the anchor,
            // with no status bar term.
            var tipY = targetY - gap - it.measuredHeight - DeviceUtils.getStatusBarHeight(view.context)
            if (tipY < 0) {
                it.setOrientation(1)
                tipY = targetY + view.measuredHeight + gap
            }
            container.addView(
                it,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
            // After addView the container has converted the params to its own type, so this cast
            // needs a container whose params extend MarginLayoutParams.
            val lp =
                it.layoutParams as ViewGroup.MarginLayoutParams
            lp.setMargins(tipX, tipY, 0, 0)
            it.layoutParams = lp
        }
    }

    fun removeTipFromParent() {
        if (tipView == null || tipView?.parent == null) {
            return
        }
        (tipView?.parent as ViewGroup).removeView(tipView)
    }

    fun setVisibility(visibility: Int) {
        tipView?.visibility = visibility
    }

    /** Reports that the ratio guide was shown. */
    object Reporter {
        fun reportShow() = com.sollanor.fuport.datareport.manager.StatsReporter.reportEventOnly("show_ratio_guide")
    }

    companion object {
        /**
         * Read once when the companion is initialized; disableRatioGuide only writes the stored
         * setting and leaves this value unchanged.
         */
        var enabled: Boolean =
            SettingsStore.getInstance().getInt("show_ratio_guide", 1) == 1 && FuCore.getInstance().isUpgraded
        /**
         * Stays false until other code sets it, and until then showTip returns at once.
         */
        var guideReady: Boolean = false

        fun disableRatioGuide() {
            if (enabled) {
                SettingsStore.getInstance().setInt("show_ratio_guide", 0)
            }
        }
    }
}
