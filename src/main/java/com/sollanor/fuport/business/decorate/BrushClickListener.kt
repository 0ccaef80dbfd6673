/*
 * Handles a tap on the brush tool. It inflates the canvas toolbar from the fragment's canvas
 * controller on first use, shows it, and styles the paint-style button, undo label and divider
 * dark or light. It then resets the save button and reports the brush event twice: once through
 * StatsReporter with fixed fields, and once through the fragment's own reportEvent.
 */
package com.sollanor.fuport.business.decorate

import android.view.View
import android.widget.TextView
import com.sollanor.fuport.common.bitmap.ScreenInfo
import com.sollanor.fuport.datareport.manager.StatsReporter
import com.sollanor.fuport.editor.R
import com.sollanor.fuport.editor.panel.canvas.CanvasToolbarViewLayout
import com.sollanor.fuport.editor.panel.canvas.PaintStyleButton
import com.lm.components.utils.DisplayUtils
import java.util.HashMap

internal class BrushClickListener(private val outer: BaseDecorateFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        outer.canvasController?.run {
            // The toolbar is inflated from the view stub and attached to the canvas view only on
            // the first tap; later taps reuse the stored layout. If the inflated view is not a
            // CanvasToolbarViewLayout, toolbarLayout stays null and the ?. calls below do nothing.
            if (toolbarLayout == null) {
                toolbarLayout = viewStub.inflate() as? CanvasToolbarViewLayout
                toolbarLayout?.attach(canvasView, visibilityListener)
            }
            toolbarLayout?.setToolbarShown(true)
            visible = true
            // The dark style is chosen only when cameraRatio is non-zero and the cached screen
            // height is positive; for example, ratio 0 always keeps the white style.
            val isBlackPaintStyle = outer.cameraRatio != 0 && ScreenInfo.cachedHeight > 0
            toolbarLayout?.apply {
                (findViewById<View>(R.id.btnPaintStyle) as PaintStyleButton).setUseBlackTheme(isBlackPaintStyle)
                val strokeStyleColor = resources.getColor(if (isBlackPaintStyle) R.color.common_black else R.color.white)
                (findViewById<View>(R.id.btnUndo) as TextView).setTextColor(strokeStyleColor)
                // The dark style gives black undo text with a transparent shadow, while the light
                // style gives white text with a 1.5 dp forty-percent-black shadow.
                val shadowColor10 = resources.getColor(R.color.black_forty_percent)
                val shadowColorTrans = resources.getColor(R.color.transparent)
                (findViewById<View>(R.id.btnUndo) as TextView).setShadowLayer(
                    DisplayUtils.dpToPx(1.5f).toFloat(), 0f, 0f, if (isBlackPaintStyle) shadowColorTrans else shadowColor10
                )
                val paintDividerColor = resources
                    .getColor(if (isBlackPaintStyle) R.color.canvas_paint_divider_color else R.color.white_twenty_percent)
                findViewById<View>(R.id.editDivider).setBackgroundColor(paintDividerColor)
            }
        }

        outer.resetSaveButton()
        val statMap: MutableMap<String, String> = HashMap()
        statMap["enter_from"] = "publisher"
        statMap["post_type"] = "new"
        StatsReporter.reportEvent("edit_brush", statMap)
        outer.reportEvent("brush")
    }
}
