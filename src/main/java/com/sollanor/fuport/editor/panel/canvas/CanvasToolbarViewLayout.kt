/*
 * Builds the drawing toolbar for a FuCanvasView: a color bar, an undo button, a paint-style button
 * and a Done button. attach() links the canvas and the visibility callback. Until then every
 * canvas action is a safe-call that does nothing. The canvas reports empty, stroke-start and
 * stroke-end events back through canvasListener, and these enable or disable undo. Brush clicks
 * and undos are sent to StatsReporter with enter_from set to "publisher".
 */
package com.sollanor.fuport.editor.panel.canvas

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sollanor.fuport.common.bitmap.ScreenInfo
import com.sollanor.fuport.datareport.manager.StatsReporter
import com.sollanor.fuport.editor.R
import com.lm.components.utils.ScreenUtils
import com.lm.components.utils.DirUtils

class CanvasToolbarViewLayout @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RelativeLayout(ctx, attrs, defStyle), ColorBarAdapter.ColorSelectListener {
    /**
     * Set by attach(), and told by setToolbarShown whenever visibility changes.
     */
    private var callback: CanvasPanel.ToggleListener? = null
    var canvasView: FuCanvasView? = null
    /**
     * Current index into paintTypeNames; the range 0 to 3 is handled by setUpPaintType.
     */
    private var paintType = 1

    private val canvasListener = object : FuCanvasView.CanvasListener {
        override fun onEmptyChanged(isEmpty: Boolean) {
            setUndoEnable(!isEmpty)
        }

        override fun onStrokeStart() {
            // Undo is disabled during a stroke, and this line leaves its alpha unchanged;
            // onStrokeEnd enables it again.
            findViewById<TextView>(R.id.btnUndo).isEnabled = false
        }

        override fun onStrokeEnd() {
            setUndoEnable(true)
        }

    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_edit_pen_canvas, this)

        // Horizontal color bar; taps come back to this class through onColorSelected.
        findViewById<RecyclerView>(R.id.rvCanvasColorBar).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val colorAdapter = ColorBarAdapter(context, this)
        findViewById<RecyclerView>(R.id.rvCanvasColorBar).adapter = colorAdapter

        // A tap undoes one step and a long press clears the canvas; both report redo_brush.
        findViewById<TextView>(R.id.btnUndo).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                reportRedoBrush("publisher")
                canvasView?.undo()
            }
        })

        // Returning true consumes the long press, so the click handler does not also run.
        findViewById<TextView>(R.id.btnUndo).setOnLongClickListener(object : OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                reportRedoBrush("publisher")
                canvasView?.clear()
                val activity = ScreenInfo.findActivityFromContext(context)
                ScreenInfo.vibrate(activity)
                return true
            }

        })
        // Starts disabled and at half alpha, which matches setUndoEnable(false).
        findViewById<TextView>(R.id.btnUndo).isEnabled = false;
        findViewById<TextView>(R.id.btnUndo).alpha = 0.5f;
        // On fold screens the Done button is given a 20dp top margin.
        val isFold = ScreenUtils.instance.isFoldScreen(context);
        if (isFold) {
            val layoutParams = findViewById<TextView>(R.id.btnDone)
                .layoutParams as RelativeLayout.LayoutParams
            layoutParams.topMargin = ScreenInfo.dpToPx(20f)
        }
        findViewById<TextView>(R.id.btnDone).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                canvasView?.apply {
                    // Any pending stroke is finished only when the canvas has a non-empty
                    // savePath. Hiding the toolbar afterwards also turns off canvas touch.
                    if (!savePath.isEmpty()) finishStroke()
                }
                setToolbarShown(false)
            }

        })

        findViewById<PaintStyleButton>(R.id.btnPaintStyle).setStyleChangeListener {
            // The style index is used both as the label reported to stats and as the paint type.
            reportBrushClick("publisher", "theme", paintTypeNames[it])
            setUpPaintType(it)
        }

        setUpPaintType(1)

        // The spacer is sized to the navigation bar height and shown only when that height is
        // positive.
        val barHeight = ScreenInfo.getNavigationBarHeight(context)
        if (barHeight > 0) {
            val params = LayoutParams(LayoutParams.MATCH_PARENT, barHeight)
            val mBaseLine: View = findViewById(R.id.mBaseLine)
            mBaseLine.visibility = View.VISIBLE
            mBaseLine.layoutParams = params;
        }


    }

    fun attach(canvas: FuCanvasView, cb: CanvasPanel.ToggleListener) {
        this.callback = cb
        this.canvasView = canvas

        // Replaces any listener already set on this canvas.
        canvasView?.listener = canvasListener
    }

    override fun onColorSelected(color: Int) {
        // Reports the color as "0x" followed by the hex of its red, green and blue bytes; alpha is
        // not included.
        reportBrushClick(
            "publisher",
            "color",
            "0x" + DirUtils.bytesToHex(
                byteArrayOf(
                    Color.red(color).toByte(),
                    Color.green(color).toByte(),
                    Color.blue(color).toByte()
                )
            )
        )
        canvasView?.setPaintColor(color)
    }


    // type is the index into paintTypeNames
    private fun setUpPaintType(type: Int) {
        paintType = type
        // Types 0 to 2 only change the stroke size, and type 3 only turns on the light mode. Any
        // other value is stored but changes nothing.
        when (paintType) {
            0 -> {
                canvasView?.setPaintSize(FuCanvasView.smallSize)
            }
            1 -> {
                canvasView?.setPaintSize(FuCanvasView.normalSize)
            }
            2 -> {
                canvasView?.setPaintSize(FuCanvasView.bigSize)
            }
            3 -> {
                canvasView?.setLight(true)
            }
        }
    }

    fun setToolbarShown(shown: Boolean) {
        // The callback is told first, then the toolbar is shown or hidden, and canvas touch is
        // switched to match.
        callback?.onVisibilityChanged(shown)
        visibility = if (shown) View.VISIBLE else View.GONE
        canvasView?.setTouchAble(shown)

    }

    private fun setUndoEnable(enable: Boolean) {
        findViewById<TextView>(R.id.btnUndo).isEnabled = enable;
        // Full opacity when enabled, half when disabled.
        findViewById<TextView>(R.id.btnUndo).alpha = if (enable) 1f else 0.5f;

    }

    companion object {
        /**
         * Labels indexed by paint type, as sent in the brush-click event.
         */
        val paintTypeNames =
            listOf<String>("细", "中", "粗", "荧光")

        @JvmStatic
        fun reportBrushClick(enterFrom: String, tab: String, detail: String) {
            var params = mapOf("enter_from" to enterFrom, "tab" to tab, "detail" to detail)
            StatsReporter.reportEventCompat("click_brush", params)
        }

        @JvmStatic
        fun reportRedoBrush(enterFrom: String) {
            var params = mapOf("enter_from" to enterFrom)
            StatsReporter.reportEventCompat("redo_brush", params)
        }
    }

}
