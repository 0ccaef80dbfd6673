/*
 * Image button that moves a style index through 0 to 3 on each click, shows the matching icon and
 * passes the new index to the registered callback.
 */
package com.sollanor.fuport.editor.panel.canvas

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import com.sollanor.fuport.editor.R

/**
 * 点击循环切换画笔样式： 小 → 中 → 大 → 光效 → 小 …
 */
class PaintStyleButton @JvmOverloads constructor(
    ctx: Context, attrs: AttributeSet? = null, defStyle: Int = 0
): androidx.appcompat.widget.AppCompatImageButton(ctx, attrs, defStyle) {

    /**
     * 空的点击监听
     */
    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(view: View?) {}
    }
    private var styleChangeListener : ((Int) ->Unit)?=null
    // 颜色主题
    private var useBlackTheme = false

    // 状态机 : 0=small, 1=middle, 2=large 3=light
    private var mStyle = 1

    /**
     * Starts at index 1, so the middle icon shows before any click.
     */
    init {
        // 初始化为 middle 样式
        setStyle(mStyle)
    }

    /**
     * Each click advances the index modulo 4, so 3 wraps to 0, plays a short shrink-and-fade, then
     * calls the callback with the new index.
     */
    override fun performClick(): Boolean {
        super.performClick()
        setStyle((mStyle + 1) % 4)

        // 动画效果
        val scale: Animation = ScaleAnimation(
            1f, 0.85f, 1f, 0.85f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply { duration = 100 }
        val alpha: Animation = AlphaAnimation(1f, 0.7f).apply { duration = 100 }
        val set = AnimationSet(true).apply {
            addAnimation(scale)
            addAnimation(alpha)
        }
        startAnimation(set)
        styleChangeListener?.invoke(mStyle)

        return true
    }


    /**
     * 根据 style 设置对应图标
     */
    fun setStyle(style: Int) {
        // A value outside 0 to 3 shows the fallback icon but is still stored, so the next click
        // computes from it; for example 5 gives (5 + 1) % 4 = 2.
        mStyle = style
        when (mStyle) {
            0 -> {setImageResource(R.drawable.paint_ic_small_b)}
            1 -> {setImageResource(R.drawable.paint_ic_middle_b)}
            2 -> {setImageResource(R.drawable.paint_ic_big_b)}
            3 -> {setImageResource(R.drawable.paint_ic_light_b)}
            else -> {setImageResource(R.drawable.record_ic_canvas_paint_small)}
        }
    }


    /**
     * 当用户点击后，设置回调事件
     */
    fun setStyleChangeListener(block: (Int) -> Unit){

        // Setting any listener makes the button clickable, so a tap reaches performClick, where
        // the style change and callback happen.
        setOnClickListener(NoOpClickListener)

        styleChangeListener=block
    }
    /**
     * 设置颜色主题
     */
    fun setUseBlackTheme(useBlackTheme: Boolean) {
        this.useBlackTheme = useBlackTheme
    }
}
