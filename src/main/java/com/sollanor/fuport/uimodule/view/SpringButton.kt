/*
 * Lays out an icon above a one-line caption in a vertical LinearLayout, and shrinks the icon while
 * a finger is down. In init, XML attributes set the icon, its size and the caption, and the
 * setters can change them later. onTouchEvent drives a pressed flag: ACTION_DOWN starts the shrink
 * animation and sets the flag, while UP, CANCEL or a move outside the bounds call releasePress,
 * which grows the icon back and clears the flag. The listener given to setOnClickListener is kept
 * here and called only on an UP that arrives while the flag is still set. setVisibility reports
 * each call to an optional visibility callback.
 */
package com.sollanor.fuport.uimodule.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.sollanor.fuport.uimodule.R
import com.lm.components.utils.DisplayUtils

/**
 * 带弹簧效果的 Button
 */
class SpringButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    private var iconView: ImageView
    private var descriptionView: TextView
    /**
     * True from ACTION_DOWN until the first release; it gates both the click on UP and the bounds
     * check on MOVE.
     */
    private var pressed = false
    private var visibilityListener: ((visibility: Int) -> Unit)? = null
    /**
     * Stored here instead of being passed to View, because setOnClickListener is overridden; only
     * onTouchEvent invokes it.
     */
    private var clickListener: OnClickListener? = null
    private var pressAnimation: ScaleAnimation
    private var releaseAnimation: ScaleAnimation

    init {
        gravity = Gravity.CENTER
        orientation = VERTICAL
        isClickable = true

        // Both icon dimensions fall back to 32dp, converted to pixels, when the attribute is
        // missing or no attributes are given.
        val defaultIconSize = DisplayUtils.dpToPx(32f)
        var iconId = 0
        var desc = ""
        var textColorStateList: ColorStateList? = null
        var iconWidth = defaultIconSize
        var iconHeight = defaultIconSize
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.SpringButton)
            iconId = array.getResourceId(R.styleable.SpringButton_springIcon, 0)
            iconWidth = array.getDimensionPixelSize(R.styleable.SpringButton_springIconWidth, defaultIconSize)
            iconHeight = array.getDimensionPixelSize(R.styleable.SpringButton_springIconHeight, defaultIconSize)
            desc = array.getString(R.styleable.SpringButton_springDesc) ?: ""
            textColorStateList = array.getColorStateList(R.styleable.SpringButton_springDescColor)
            array.recycle()
        }
        // Without a springDescColor attribute, the caption uses the selector resource, so its
        // color can still follow view state.
        var tempColorList = textColorStateList
        if (tempColorList == null) {
            tempColorList = resources.getColorStateList(R.drawable.more_settings_item_color_selector)
        }
        val iconLP = LayoutParams(iconWidth, iconHeight)
        iconLP.gravity = Gravity.CENTER_HORIZONTAL
        iconView = ImageView(context)
        iconView.isClickable = false
        // The resource is set as the background, so it stretches to fill the iconWidth by
        // iconHeight box; an id of 0 leaves no background.
        iconView.setBackgroundResource(iconId)
        addView(iconView, iconLP)

        val descLP = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        descLP.gravity = Gravity.CENTER_HORIZONTAL
        descLP.topMargin = DisplayUtils.dpToPx(3f)
        descriptionView = TextView(context)
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f)
        descriptionView.setTextColor(tempColorList)
        descriptionView.text = desc
        descriptionView.gravity = Gravity.CENTER
        descriptionView.setLines(1)
        descriptionView.maxLines = 1
        addView(descriptionView, descLP)

        // Scales the icon from full size to 90% about its own center in 10 ms; fillAfter holds it
        // at 90% after the animation ends, until the release animation replaces it.
        pressAnimation = ScaleAnimation(1f, 0.9f, 1f, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
        pressAnimation.duration = 10
        pressAnimation.isFillEnabled = true
        pressAnimation.fillBefore = false
        pressAnimation.fillAfter = true

        // Mirror of the press animation: it grows from 90% back to full size about the same center
        // point, and fillAfter keeps the final size.
        releaseAnimation = ScaleAnimation(0.9f, 1f, 0.9f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
        releaseAnimation.duration = 10
        releaseAnimation.isFillEnabled = true
        releaseAnimation.fillBefore = false
        releaseAnimation.fillAfter = true
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // A disabled button still consumes every event, so touches do not reach views behind it,
        // but nothing animates or fires.
        if (!isEnabled) {
            return true
        }

        // Returning false lets a non-clickable button pass the gesture on to other views.
        if (!isClickable) {
            return false
        }
        when (event?.action) {
            MotionEvent.ACTION_UP -> {
                if (pressed) {
                    releasePress()
                    // The release animation starts before the listener runs, so the icon is
                    // already growing back when the click handler executes.
                    clickListener?.onClick(this)
                }
            }
            MotionEvent.ACTION_DOWN -> {
                clearAnimation()
                iconView.startAnimation(pressAnimation)
                pressed = true
            }
            MotionEvent.ACTION_CANCEL -> {
                releasePress()
            }
            MotionEvent.ACTION_MOVE -> {
                if (pressed) {
                    val x = event.getX()
                    val y = event.getY()
                    // The coordinates are relative to this view; on a 100 by 40 button, a move to
                    // x = 120 falls outside and ends the press, so lifting the finger afterwards
                    // fires no click.
                    val isInRange = x in 0f..width.toFloat() &&
                            y in 0f..height.toFloat()
                    if (!isInRange) {
                        releasePress()
                    }
                }
            }
        }
        return true
    }

    private fun releasePress() {
        clearAnimation()
        iconView.startAnimation(releaseAnimation)
        pressed = false
    }

    override fun onVisibilityChanged(changedView: View?, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            clearAnimation()
        }
    }

    override fun setOnClickListener(l: OnClickListener?) {
        this.clickListener = l
    }

    fun setIcon(drawable: Drawable) {
        iconView.setImageDrawable(drawable)
    }

    fun setIconId(@DrawableRes icon: Int) {
        iconView.setBackgroundResource(icon)
    }

    fun setIconWidth(px: Int) {
        iconView.layoutParams.width = px
    }

    fun setIconHeight(px: Int) {
        iconView.layoutParams.height = px
    }

    fun setDescription(@StringRes strId: Int) {
        descriptionView.text = context.getString(strId)
    }

    fun setDescription(desc: String) {
        descriptionView.text = desc
    }

    fun setDescColor(@ColorRes color: Int) {
        descriptionView.setTextColor(resources.getColor(color))
    }

    fun setDescColor(colors: ColorStateList) {
        descriptionView.setTextColor(colors)
    }

    /**
     * The callback runs after the parent has applied the value, on every call, even when the
     * visibility does not actually change.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        visibilityListener?.invoke(visibility)
    }

    fun setOnVisibilityChangeListener(block: ((visibility: Int) -> Unit)) {
        this.visibilityListener = block
    }
}
