/*
 * Checks how CanvasToolbarViewLayout and FuCanvasView work together once attached. The canvas
 * takes touches only while the toolbar is shown, and each completed stroke adds to savePath and
 * enables Undo. Undo removes the latest stroke and disables itself when none are left. Done hides
 * the toolbar, reports the change to the toggle listener and stops the canvas taking touches
 * again.
 */
package com.sollanor.fuport.editor.panel.canvas

import android.app.Application
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.editor.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BrushToolbarTest {

    /**
     * Returns whether the view consumed the event. The event is recycled after dispatch because it
     * is not used again.
     */
    private fun touch(view: View, action: Int, x: Float, y: Float): Boolean {
        val now = SystemClock.uptimeMillis()
        val event = MotionEvent.obtain(now, now, action, x, y, 0)
        val handled = view.dispatchTouchEvent(event)
        event.recycle()
        return handled
    }

    /**
     * One stroke is a down, a move halfway along and an up, with y going 10, 40, 80 across them.
     */
    private fun stroke(view: View, fromX: Float, toX: Float) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, 10f)
        touch(view, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 40f)
        touch(view, MotionEvent.ACTION_UP, toX, 80f)
    }

    @Test
    fun drawingOnThePhotoEnablesUndoAndUndoAndDoneTakeTheStrokesAndTouchAway() {
        val context = RuntimeEnvironment.getApplication()
        FuCore.mContext = context
        val canvas = FuCanvasView(context)
        // The parent places the canvas in a view hierarchy. Measuring and laying it out at 200x200
        // puts every stroke point inside it.
        FrameLayout(context).addView(canvas)
        canvas.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        canvas.layout(0, 0, 200, 200)
        val shown = ArrayList<Boolean>()
        val toolbar = CanvasToolbarViewLayout(context)
        toolbar.attach(canvas, object : CanvasPanel.ToggleListener {
            override fun onVisibilityChanged(visible: Boolean) { shown.add(visible) }
        })
        val undo = toolbar.findViewById<TextView>(R.id.btnUndo)!!

        // Before the toolbar is shown, the canvas does not consume a touch.
        assertFalse(touch(canvas, MotionEvent.ACTION_DOWN, 10f, 10f))
        toolbar.setToolbarShown(true)
        assertFalse(undo.isEnabled)

        stroke(canvas, 10f, 90f)
        stroke(canvas, 20f, 120f)
        // Two strokes give two saved paths.
        assertEquals(2, canvas.savePath.size)
        assertTrue(undo.isEnabled)

        undo.performClick()
        assertEquals(1, canvas.savePath.size)
        assertTrue(undo.isEnabled)
        undo.performClick()
        assertFalse(canvas.hasStrokes())
        assertFalse(undo.isEnabled)

        toolbar.findViewById<View>(R.id.btnDone)!!.performClick()
        // The listener heard the show and then the hide, in that order.
        assertEquals(listOf(true, false), shown)
        assertEquals(View.GONE, toolbar.visibility)
        assertFalse(touch(canvas, MotionEvent.ACTION_DOWN, 10f, 10f))
    }
}
