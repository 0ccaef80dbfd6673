/*
 * Wraps a styled edit text in a scroll view and keeps the text stored in its style info in step
 * with what the user types. A text watcher copies each text change into a rebuilt style info, and
 * the property setters replace the style or color on the inner editor. Key handling reports to a
 * single listener: the back key reports true, and a Done action or Enter key-down reports false.
 * setKeyboardVisibility shows or hides the soft keyboard for the inner editor.
 */
package com.sollanor.fuport.editor.panel.textx

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import android.widget.FrameLayout
import android.widget.ScrollView

import com.lm.components.utils.KeyboardUtils

/**
 * Scrollable wrapper around a styled edit text.
 */
class ScrollEditTextView @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ScrollView(ctx, attrs, defStyle) {

    private val editText: StyledEditText

    /**
     * Reads and writes go straight to the inner edit text, so assigning a new style applies it to
     * the view at once.
     */
    var textStyleInfo
        get() = editText.textStyleInfo
        set(value) {
            editText.textStyleInfo = value
        }

    var onEditStateChangeListener: OnEditStateChangeListener? = null

    // keeps the text of the style info in sync with the typed text
    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // The style info is rebuilt only when the typed text differs from its text. The
            // current color, font settings and drawable are kept.
            if (!TextUtils.equals(textStyleInfo.textFont.text, s)) {
                // Only the font's text is replaced, through copy; for example, typing "ab" over a
                // style whose text is "a" keeps the color and the other font fields and sets the
                // text to "ab".
                textStyleInfo = textStyleInfo.copy(textFont = textStyleInfo.textFont.copy(text = s.toString()))
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    }

    init {
        // Created in init because the anonymous subclass captures this wrapper in order to reach
        // onEditStateChangeListener.
        editText = object : StyledEditText(context) {
            init {
                imeOptions = EditorInfo.IME_ACTION_DONE
            }


            override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
                // back key pressed while the keyboard is shown
                if (event?.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_BACK) {
                    // Fires on back key-down only, before the IME handles the key; the event is
                    // still passed to the superclass, so the key is not consumed here.
                    this@ScrollEditTextView.onEditStateChangeListener?.onEditStateChanged(true)
                }
                return super.onKeyPreIme(keyCode, event)
            }

            override fun onCreateInputConnection(outAttrs: EditorInfo?): InputConnection {
                return object : InputConnectionWrapper(super.onCreateInputConnection(outAttrs), false) {
                    override fun finishComposingText(): Boolean {
                        return super.finishComposingText()
                    }

                }
            }
        }

        // Returning true consumes Done and Enter key-down, so no newline is inserted; other
        // actions fall through to the default handling.
        editText.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
            ) {
                onEditStateChangeListener?.onEditStateChanged(false)
                true
            } else {
                false
            }
        }

        editText.addTextChangedListener(textWatcher)
        // Added with wrap-content size, so the editor grows with its text and the scroll view
        // scrolls once the text is taller than the view.
        addView(editText, FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setKeyboardVisibility(isShow: Boolean) {
        if (isShow) {
            KeyboardUtils.showSoftInputDefault(editText)
        } else {
            KeyboardUtils.hideSoftInput(context, editText)
        }
    }

    fun setTextColor(textColor: TextColor) {
        // Builds a new style with the given color and the current font, so the text typed so far
        // is kept.
        textStyleInfo = TextStyleInfo(textColor, textStyleInfo.textFont)
    }

    interface OnEditStateChangeListener {
        fun onEditStateChanged(isFinish: Boolean)
    }
}
