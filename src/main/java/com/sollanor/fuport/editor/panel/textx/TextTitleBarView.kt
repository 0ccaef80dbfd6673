/*
 * A title bar with undo and done buttons that forwards clicks to OnButtonClickListener and
 * restyles itself on every titleBarStyle assignment. In full-screen mode, or when the cached
 * screen height is 0, the bar is transparent and shows the _w undo icon. Otherwise its background
 * is -0x1 and it shows the _b icon. The top padding equals the notch height, and the bottom
 * padding takes up the rest of the screen below the bar.
 */
package com.sollanor.fuport.editor.panel.textx

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout

import com.sollanor.fuport.common.bitmap.ScreenInfo
import com.sollanor.fuport.editor.R

class TextTitleBarView @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RelativeLayout(ctx, attrs, defStyle), View.OnClickListener {

    private var undoButton: ImageButton? = null
    private var doneButton: Button? = null

    var titleBarStyle: TitleBarStyle = TitleBarStyle()
        set(value) {
            field = value
            refresh()
        }

    var onButtonClickListener: OnButtonClickListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_text_title_bar_view, this)
        undoButton = findViewById(R.id.undo)
        doneButton = findViewById(R.id.done)
        undoButton?.setOnClickListener(this)
        doneButton?.setOnClickListener(this)
        // Applies the default style once, so the bar is styled before any style is assigned.
        refresh()
    }

    private fun refresh() {
        val screenHeight = ScreenInfo.getCachedHeight()
        if (titleBarStyle.isFullScreen || screenHeight == 0) {
            setBackgroundColor(0)
            undoButton?.setImageResource(com.sollanor.fuport.editor.R.drawable.ic_text_title_bar_view_w)
        } else {
            setBackgroundColor(-0x1)
            undoButton?.setImageResource(com.sollanor.fuport.editor.R.drawable.ic_text_title_bar_view_b)
        }
        // The bottom padding is the screen height minus the notch and the bar height, floored at
        // 0. For example, a screen of 2000 with a notch of 80 and a bar of 120 gives 1800. A
        // cached height of 0 gives 0.
        setPadding(
            0, titleBarStyle.notchHeight, 0, Math.max(
                0, screenHeight - titleBarStyle.notchHeight - context.resources.getDimensionPixelSize(
                    com.sollanor.fuport.editor.R.dimen.text_title_bar_view_height
                )
            )
        )
    }

    override fun onClick(v: View?) {
        // Dispatches by view id. This listener is only set on the undo and done buttons, so any
        // other id is ignored.
        when (v?.id) {
            com.sollanor.fuport.editor.R.id.undo -> onButtonClickListener?.onUndo()
            com.sollanor.fuport.editor.R.id.done -> onButtonClickListener?.done()
            else -> {}
        }
    }

    interface OnButtonClickListener {
        fun onUndo()
        fun done()
    }
}
