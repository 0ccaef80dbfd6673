/*
 * Estimates the soft keyboard height with an invisible, zero-width, full-height popup whose window
 * resizes for the input method. On each global layout it passes the gap between the display bottom
 * and its visible frame, plus the current orientation, to onKeyboardHeightChanged. close() clears
 * the callback before dismissing.
 */
package com.lm.components.utils

import android.app.Activity
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.PopupWindow

/**
 * 计算键盘高度
 */

class KeyboardHeightPopup(internal val activity: Activity) : PopupWindow(activity) {
    private val contentView: View = activity.findViewById(android.R.id.content)
    internal val popupLayout: View = FrameLayout(activity)

    var onKeyboardHeightChanged: ((keyboardHeight: Int, orientation: Int) -> Unit)? = null

    init {
        popupLayout.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setContentView(popupLayout)
        // ADJUST_RESIZE shrinks the popup when the keyboard opens, which moves the visible frame's
        // bottom up.
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        inputMethodMode = INPUT_METHOD_NEEDED
        width = 0
        height = WindowManager.LayoutParams.MATCH_PARENT
        popupLayout.viewTreeObserver.addOnGlobalLayoutListener {
            val screenSize = Point()
            activity.windowManager.defaultDisplay.getSize(screenSize)

            val rect = Rect()
            popupLayout.getWindowVisibleDisplayFrame(rect)

            // Example: display height 2000 and frame bottom 1200 give 800; the result is 0 when
            // the frame reaches the display bottom.
            val keyboardHeight = screenSize.y - rect.bottom
            val orientation = activity.resources.configuration.orientation

            onKeyboardHeightChanged?.invoke(
                keyboardHeight, orientation
            )
        }
    }

    fun start() {
        // Skipped until the content view has a window token and while already showing, so early or
        // repeated calls do nothing.
        if (!isShowing && contentView.windowToken != null) {
            setBackgroundDrawable(ColorDrawable(0))
            showAtLocation(contentView, Gravity.NO_GRAVITY, 0, 0)
        }
    }

    fun close() {
        onKeyboardHeightChanged = null
        dismiss()
    }
}
