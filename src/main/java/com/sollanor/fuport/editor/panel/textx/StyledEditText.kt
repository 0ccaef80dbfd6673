/*
 * An AppCompatEditText whose whole look comes from one TextStyleInfo. The constructor sets a
 * rounded filled background, padding and a length filter once, then applies colour, text and the
 * leading drawable. Assigning textStyleInfo compares the old and new colour, font and drawable
 * parts and re-applies only those that differ. Corner radius, padding and max length therefore
 * keep their construction-time values; they are never read again after init.
 */
package com.sollanor.fuport.editor.panel.textx

import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.text.InputFilter
import android.text.TextUtils
import android.util.TypedValue

import androidx.appcompat.widget.AppCompatEditText

open class StyledEditText(context: Context) : AppCompatEditText(context) {

    var textStyleInfo: TextStyleInfo = TextStyleInfo()
        set(value) {
            // The previous style is kept so the setter can compare it part by part against the new
            // one.
            val oldValue = field
            field = value
            if (oldValue.textColor != value.textColor) applyColor()
            if (oldValue.textFont != value.textFont) applyText()
            if (oldValue.textDrawable != value.textDrawable) applyDrawable()
        }

    init {
        val style = ShapeDrawable(
            RoundRectShape(
                FloatArray(8) { textStyleInfo.textFont.cornerRadius }, null, null
            )
        ).apply {
            paint.isAntiAlias = true
            paint.style = Paint.Style.FILL
        }
        background = style
        setPadding(
            textStyleInfo.textFont.spacing,
            textStyleInfo.textFont.spacingVertical,
            textStyleInfo.textFont.spacing,
            textStyleInfo.textFont.spacingVertical
        )
        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(textStyleInfo.textFont.maxLength))
        includeFontPadding = false
        applyColor()
        applyText()
        applyDrawable()
    }

    private fun applyColor() {
        // Requires background to still be the ShapeDrawable set in init; any other background
        // makes this cast throw.
        val drawable = background as ShapeDrawable
        drawable.paint.color = textStyleInfo.textColor.backgroundColor
        setTextColor(textStyleInfo.textColor.textColor)
        // Changing the paint colour does not redraw the drawable by itself, so it is invalidated
        // here.
        drawable.invalidateSelf()
    }

    private fun applyText() {
        // setText is skipped when the content is already equal, so the selection is not reset and
        // text watchers do not fire for no change.
        if (!TextUtils.equals(textStyleInfo.textFont.text, text)) {
            setText(textStyleInfo.textFont.text)
        }
        setLineSpacing(
            textStyleInfo.textFont.lineSpacingValue, textStyleInfo.textFont.lineSpacingMultiplier
        )
        // The size is given in raw pixels, so no sp or density scaling is applied.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textStyleInfo.textFont.textSize)
    }

    private fun applyDrawable() {
        // setCompoundDrawables uses the drawable's existing bounds, so the drawable must already
        // have bounds set or it will not show.
        setCompoundDrawables(textStyleInfo.textDrawable.drawable, null, null, null)
        compoundDrawablePadding = textStyleInfo.textDrawable.padding
    }

    protected fun setEditable(editable: Boolean) {
        setCursorVisible(editable)
        isFocusableInTouchMode = editable
        isFocusable = editable
    }
}
