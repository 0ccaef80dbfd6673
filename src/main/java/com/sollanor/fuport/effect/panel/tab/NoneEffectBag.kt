/*
 * Shows a single none-effect icon whose click hides the setting content and ratio panels through
 * the event bus and then reports the choice through onNoneSelected. The bag takes every touch that
 * reaches it, so gestures do not fall through to views beneath it.
 */
package com.sollanor.fuport.effect.panel.tab

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.sollanor.fuport.common.events.HideSettingContentEvent
import com.sollanor.fuport.common.events.HideSettingRatioEvent
import com.sollanor.fuport.common.utlis.AccessibilityHelper
import com.sollanor.fuport.libeffect.R
import com.lemon.ltui.view.ViewUtils
import com.lm.components.thread.event.EventBus

class NoneEffectBag @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val itemLayoutId = R.layout.effect_none_bar_item
    private lateinit var iconView: ImageView

    /**
     * Called after both hide events are dispatched; when it is null, a click only dispatches the
     * events.
     */
    var onNoneSelected: (() -> Unit)? = null

    init {
        val view = ViewUtils.inflate(this, itemLayoutId)
        AccessibilityHelper.setContentDescription(view, "none")
        // The icon view is cached in the layout's tag after the first lookup
        iconView = (view.getTag(R.id.ivNoneEffectIcon) as? ImageView)
            ?: (view.findViewById<View>(R.id.ivNoneEffectIcon) as ImageView).also {
                view.setTag(R.id.ivNoneEffectIcon, it)
            }
        iconView.setOnClickListener {
            EventBus.getInstance().dispatch(HideSettingContentEvent())
            EventBus.getInstance().dispatch(HideSettingRatioEvent())
            onNoneSelected?.invoke()
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        //消耗所有的触摸事件
        return true
    }
}
