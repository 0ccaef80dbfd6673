/*
 * Posted task that builds the send tip as a white, centred DialogTipsTextView inside a PopupWindow
 * anchored above the fragment's next button. It stores the popup in the fragment's sendTipsPopup,
 * reports a show_tips event and logs the display.
 */
package com.sollanor.fuport.business.decorate

import android.annotation.TargetApi
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.PopupWindow
import com.sollanor.fuport.datareport.manager.StatsReporter
import com.sollanor.fuport.facade.R
import com.sollanor.fuport.uimodule.view.DialogTipsTextView
import com.lemon.faceu.sdk.utils.Logger
import com.lm.components.utils.DisplayUtils
import java.util.HashMap

internal class SendTipsRunnable (private val outer: BaseDecorateFragment) : Runnable {
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    override fun run() {
        // Returns early when the fragment is detached or lacks an activity or context, because the
        // view needs a context and the popup needs a window to anchor to.
        if (outer.activity == null || outer.context == null || !outer.isAdded) {
            return
        }
        val tipsTextView = DialogTipsTextView(outer.context!!)
        val textWidth = DisplayUtils.dpToPx(200f)
        val arrowCenterX = DisplayUtils.dpToPx(70f)
        tipsTextView.text = outer.context!!.getString(R.string.str_send_tip)
        tipsTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        tipsTextView.setTextColor(Color.WHITE)
        tipsTextView.setArrowCenterOffsetX(arrowCenterX.toFloat())
        val paddingSize = DisplayUtils.dpToPx(10f)
        tipsTextView.setPadding(paddingSize, paddingSize, paddingSize, paddingSize)
        tipsTextView.gravity = Gravity.CENTER
        // The popup is 200 dp wide with content height. Touches outside it are allowed, while the
        // popup itself takes neither touches nor focus.
        outer.sendTipsPopup = PopupWindow(tipsTextView, textWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        outer.sendTipsPopup!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        outer.sendTipsPopup!!.isOutsideTouchable = true
        outer.sendTipsPopup!!.isTouchable = false
        outer.sendTipsPopup!!.isFocusable = false
        outer.sendTipsPopup!!.animationStyle = R.style.anim_pop_show
        // The horizontal shift is half the popup's extra width over the button plus the arrow
        // offset. For example, a 600 px popup, 120 px button and 210 px arrow give (600-120)/2+210
        // = 450, applied negatively to move the popup left.
        val offsetX = (textWidth - outer.nextButton!!.measuredWidth) / 2 + arrowCenterX
        // The shift is the button height plus 58 dp, negated so the dropdown sits above the button
        // instead of below it.
        val offsetY = outer.nextButton!!.height + DisplayUtils.dpToPx(58f)
        outer.sendTipsPopup!!.showAsDropDown(outer.nextButton, -offsetX, -offsetY)
        val statMap: MutableMap<String, String> = HashMap()
        statMap["tips"] = "post"
        StatsReporter.reportEvent("show_tips", statMap)
        Logger.d(TAG, "show send tips")
    }

    companion object {
        private const val TAG = "Movie.FragmentDecorate"
    }
}
