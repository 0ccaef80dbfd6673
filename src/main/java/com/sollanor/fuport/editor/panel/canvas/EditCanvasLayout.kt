/*
 * Builds a canvas editing panel with a color bar and an undo button. It acts as both the color
 * bar's listener and a FuCanvasView.CanvasListener. Canvas actions go through canvasView, which is
 * set from outside. Undo availability follows the canvas events: stroke start or a non-empty
 * canvas enables it, an empty canvas disables it. setUndoEnable keeps the enabled flag, background
 * drawable and alpha in step.
 */
package com.sollanor.fuport.editor.panel.canvas

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sollanor.fuport.common.bitmap.ScreenInfo
import com.sollanor.fuport.editor.R

class EditCanvasLayout @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RelativeLayout(ctx, attrs, defStyle), FuCanvasView.CanvasListener,
    ColorBarAdapter.ColorSelectListener {

    private var undoButton: Button? = null
    private var colorBar: RecyclerView? = null
    /**
     * Created at property initialization, which runs before init, so the adapter exists when init
     * attaches it.
     */
    private val colorAdapter = ColorBarAdapter(context, this)

    /**
     * Assigned from outside; undo, clear and color changes do nothing while it is null.
     */
    var canvasView: FuCanvasView? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_edit_canvas, this)
        undoButton = findViewById(R.id.btn_edit_canvas_undo)
        colorBar = findViewById(R.id.rv_edit_canvas_color_bar)
        colorBar?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        colorBar?.adapter = colorAdapter

        undoButton?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                canvasView?.undo()
            }

        })

        undoButton?.setOnLongClickListener(object : OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                // A long press clears the canvas; it vibrates only when an activity can be found
                // from the context.
                canvasView?.clear()
                val activity = ScreenInfo.findActivityFromContext(context)
                activity?.let {
                    ScreenInfo.vibrate(it)
                }
                return true
            }

        })

        // Starts disabled, since nothing has been drawn yet.
        setUndoEnable(false)
    }

    override fun onColorSelected(color: Int) {
        canvasView?.setPaintColor(color)
    }

    private fun setUndoEnable(enable: Boolean) {
        undoButton?.isEnabled = enable
        undoButton?.setBackgroundResource(if (enable) R.drawable.ic_editor_undo_n else R.drawable.ic_editor_undo_d)
        // Disabled undo is dimmed to 0.3 alpha and uses the disabled drawable.
        undoButton?.alpha = if (enable) 1f else 0.3f
    }

    override fun onEmptyChanged(isEmpty: Boolean) {
        setUndoEnable(!isEmpty)
    }

    override fun onStrokeStart() {
        // Undo is enabled as soon as a stroke begins, so onStrokeEnd has nothing left to change.
        setUndoEnable(true)
    }

    override fun onStrokeEnd() {
    }

}
