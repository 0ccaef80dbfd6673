/*
 * Text label above the send button that shows a tip and stays centred on a target view by
 * adjusting its right margin. Its global-layout listener recomputes the margin only when the
 * label's width changes, and the listener is removed on detach. A force-hide flag overrides every
 * show request.
 */
package com.sollanor.fuport.business.decorate

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatTextView
import com.sollanor.fuport.uimodule.LayoutSizes
import com.lemon.ltcommon.extension.roundToInt
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.max

/**
 * 发送按钮上边的提示标签
 */
class SendTipsView @JvmOverloads constructor(ctx: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : AppCompatTextView(ctx, attrs, defStyle) {

    var targetViewWidth = 32.roundToInt().toInt()

    private var forceHidden = false

    private var tipText = ""

    internal var lastWidth = 0

    val onGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            // The width is compared with the cached value, so the margin is recomputed only after
            // a real width change.
            if (lastWidth != this@SendTipsView.width) {
                lastWidth = this@SendTipsView.width
                updateMargin()
            }
        }
    }


    /**
     * Setting the flag hides the view at once. Clearing it does not re-show the view; a later
     * show(true) is needed.
     */
    fun setForceHide(hide: Boolean) {
        forceHidden = hide
        show(false)
    }

    private fun setUpTipContent(tips: String) {
        tipText = tips
        text = tipText
        visibility = View.VISIBLE

        updateMargin()
    }

    internal fun updateMargin() {
        post {
            // Posted so the width is read after layout. The margin is the default item width minus
            // half the label's excess over the target, floored at 0; for example, 100 - (132-32)/2
            // = 50.
            val rightMargin = max(LayoutSizes.calcDefaultItemWidth() - (width - targetViewWidth) / 2, 0)
            val lp = (layoutParams as ViewGroup.MarginLayoutParams)
            lp.rightMargin = rightMargin
            layoutParams = lp
        }
    }

    private fun getCurTime(): String {
        return SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date())
    }


    /**
     * The label becomes visible only when it is not force-hidden, isShow is true and tip text is
     * set. Every other case makes it INVISIBLE, which keeps its layout space.
     */
    fun show(isShow: Boolean) {
        if (!forceHidden) {
            if (isShow && !tipText.isEmpty()) {
                visibility = View.VISIBLE
                return
            }
        }
        visibility = View.INVISIBLE

    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnGlobalLayoutListener(onGlobalLayoutListener)
        super.onDetachedFromWindow()
    }

}
