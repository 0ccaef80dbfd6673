/*
 * A colour-picker panel that keeps a background checkbox and a radio group of round palette
 * buttons in step with a TextColor value. On a user tap, the handler builds a new TextColor that
 * changes only the tapped part. It assigns that value, which runs refresh, then notifies the
 * listener and reports a click_text event. refresh detaches both listeners before setting the
 * widget states, so programmatic updates never re-enter the handlers. A button's position in the
 * group is used as the palette index; this relies on the buttons being added in COLORS order.
 */
package com.sollanor.fuport.editor.panel.textx

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.shapes.OvalShape
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RadioGroup
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.content.ContextCompat

import com.sollanor.fuport.editor.R
import com.lm.components.utils.AppUtils

class TextColorPickView @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RelativeLayout(ctx, attrs, defStyle) {

    companion object {
        /**
         * The sizes are read once from the application's resources and shared by every instance
         * and button.
         */
        private val itemWidth =
            AppUtils.getApp().resources.getDimensionPixelSize(R.dimen.text_color_pick_item_view_w)
        private val itemHeight =
            AppUtils.getApp().resources.getDimensionPixelSize(R.dimen.text_color_pick_item_view_h)
        private val buttonWidth =
            AppUtils.getApp().resources.getDimensionPixelSize(R.dimen.text_color_pick_item_view_btn_w)
        private val buttonHeight =
            AppUtils.getApp().resources.getDimensionPixelSize(R.dimen.text_color_pick_item_view_btn_h)
        private val margin =
            AppUtils.getApp().resources.getDimensionPixelSize(R.dimen.text_color_pick_item_view_margin)
        private val padding =
            AppUtils.getApp().resources.getDimensionPixelSize(R.dimen.text_color_pick_item_view_padding)
        private val strokeWidth =
            AppUtils.getApp().resources.getDimensionPixelSize(R.dimen.text_color_pick_item_view_stroke_width)
    }

    /**
     * Every assignment runs refresh, even when the value is unchanged.
     */
    var textColor: TextColor = TextColor()
        set(value) {
            field = value
            refresh()
        }

    var onTextColorChangeListener: OnTextColorChangeListener? = null

    private var checkBox: CheckBox? = null
    internal var colorGroup: RadioGroup? = null

    private val checkBoxListener = object : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
            // Keeps the palette index and replaces only the flag; the assignment's refresh
            // re-checks the box with the listeners detached.
            textColor = TextColor(isChecked, textColor.index)
            onTextColorChangeListener?.onTextColorChanged(textColor)

            val extraInfo = mapOf(
                "enter_from" to if (EditTextLayoutX.isPublisher) "publisher" else "im_publisher",
                "tab" to "background",
                "detail" to if (isChecked) "1" else "0"
            )
            StatsReporter.reportEvent("click_text", extraInfo)
        }

    }

    private val radioGroupListener = object : RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
            // Maps the checked id to a button, then to its position in the group; the result is -1
            // when the group or the button cannot be found.
            textColor = TextColor(
                textColor.isHasBg, colorGroup?.indexOfChild(colorGroup?.findViewById<ColorRadioButton>(checkedId))
                    ?: -1
            )
            onTextColorChangeListener?.onTextColorChanged(textColor)

            val colorString =
                String.format("#%06x", TextColor.COLORS[textColor.index] and 0xffffff)
            val extraInfo = mapOf(
                "enter_from" to if (EditTextLayoutX.isPublisher) "publisher" else "im_publisher",
                "tab" to "color",
                "detail" to colorString
            )
            StatsReporter.reportEvent("click_text", extraInfo)

        }

    }

    init {
        init()
    }

    /**
     * Returns -1 when the group or child is missing; RadioGroup.check(-1) clears the selection.
     */
    private fun getChildId(i: Int) = colorGroup?.getChildAt(i)?.id ?: -1

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.layout_text_color_pick_view, this)
        checkBox = findViewById(R.id.text_color_checkbox)
        colorGroup = findViewById(R.id.text_color_rg)
        // Adds one button per palette entry, in palette order, which keeps child positions equal
        // to palette indexes.
        TextColor.COLORS.forEach { colorGroup?.addView(ColorRadioButton(context, it)) }
        checkBox?.setOnCheckedChangeListener(checkBoxListener)
        colorGroup?.setOnCheckedChangeListener(radioGroupListener)
        refresh()
    }

    private fun refresh() {
        // The listeners are removed first so the setChecked and check calls below do not trigger
        // reports or listener callbacks.
        checkBox?.setOnCheckedChangeListener(null)
        colorGroup?.setOnCheckedChangeListener(null)
        checkBox?.setChecked(textColor.isHasBg)
        colorGroup?.check(getChildId(textColor.index))
        checkBox?.setOnCheckedChangeListener(checkBoxListener)
        colorGroup?.setOnCheckedChangeListener(radioGroupListener)
    }

    interface OnTextColorChangeListener {
        fun onTextColorChanged(textColor: TextColor)
    }

    /**
     * A radio button drawn as a filled disk with a ring, plus a check icon when checked. Its
     * colours depend on whether the colour is -0x1.
     */
    private class ColorRadioButton(ctx: Context, color: Int) : AppCompatRadioButton(ctx) {
        init {
            val disk = ShapeDrawable(OvalShape()).apply {
                intrinsicWidth = buttonWidth
                intrinsicHeight = buttonHeight
                paint.isAntiAlias = true
                paint.color = color
                paint.style = Paint.Style.FILL
            }

            val ring = ShapeDrawable(OvalShape()).apply {
                intrinsicWidth = buttonWidth
                intrinsicHeight = buttonHeight
                paint.isAntiAlias = true
                // For the -0x1 entry the ring is drawn with -0x1000000; every other colour gets a
                // -0x1 ring.
                paint.color = if (color == -0x1) -0x1000000 else -0x1
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = strokeWidth.toFloat()
            }

            val check = ContextCompat.getDrawable(
                context,
                if (color == -0x1) R.drawable.ic_checkbox_checked_b else R.drawable.ic_checkbox_checked_w
            )

            // The same disk and ring instances are shared by both the checked and the unchecked
            // layer lists.
            val checked = LayerDrawable(arrayOf(disk, ring, check))

            val unchecked = LayerDrawable(arrayOf(disk, ring))
            // The ring layer (index 1) is inset by half the stroke width, or by 1.5 times it for
            // -0x1. With a stroke of 4, that gives 2 or 6; with a stroke of 3, integer division
            // gives 1 or 4.
            val inset = (if (color == -0x1) strokeWidth * 3 else strokeWidth) / 2
            checked.setLayerInset(1, inset, inset, inset, inset)
            unchecked.setLayerInset(1, inset, inset, inset, inset)

            // The button swaps between the two layer lists according to its checked state.
            buttonDrawable = StateListDrawable().apply {
                addState(intArrayOf(android.R.attr.state_checked), checked)
                addState(intArrayOf(-android.R.attr.state_checked), unchecked)
            }

            setBackgroundColor(Color.TRANSPARENT)
            setPadding(padding, padding, padding, padding)
            // Fixed item size with a right margin only, so the items are spaced along the group.
            layoutParams = RadioGroup.LayoutParams(itemWidth, itemHeight).apply {
                rightMargin = margin
            }
        }
    }
}
