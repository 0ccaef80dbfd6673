/*
 * A read-only styled text view that a Deformer drives. The view passes itself to the Deformer and
 * exposes that Deformer's listener slot. It centres itself in a RelativeLayout parent with equal
 * side margins, and it calls setDeformEnabled with false whenever its text colour draws a filled
 * background.
 */
package com.sollanor.fuport.editor.panel.textx

import android.content.Context
import android.widget.RelativeLayout

import com.sollanor.fuport.editor.R
import com.sollanor.fuport.editor.panel.textx.deform.Deformable
import com.sollanor.fuport.editor.panel.textx.deform.Deformer

class DeformableEditText(context: Context) : StyledEditText(context), Deformable {

    override val deformable = Deformer(this)

    fun setOnDeformListener(listener: Deformer.DeformListener?) {
        deformable.listener = listener
    }

    init {
        setEditable(false)
        layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT)
            leftMargin = context.resources.getDimensionPixelSize(
                R.dimen.scroll_edit_text_view_margin
            )
            // Copies the left margin so that both horizontal insets stay equal.
            rightMargin = leftMargin
        }
        setDeformEnabled(!textStyleInfo.textColor.isHasBg)
    }

    /**
     * An empty override, so the call from onSizeChanged does nothing in this class.
     */
    override fun syncDecorator() {
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        syncDecorator()
        super.onSizeChanged(w, h, oldw, oldh)
    }
}
