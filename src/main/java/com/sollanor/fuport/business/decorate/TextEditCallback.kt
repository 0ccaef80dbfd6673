/*
 * Relays text-editor events to the fragment. The tool layout is gone while a touch is in progress
 * and returns when it ends, and each editing change passes the empty flag to setToolsHidden.
 */
package com.sollanor.fuport.business.decorate

import android.view.View
import com.sollanor.fuport.editor.panel.textx.EditTextLayoutX

internal class TextEditCallback(private val outer: BaseDecorateFragment) : EditTextLayoutX.OnTextEditListener {
    override fun onEditingChanged(isEmpty: Boolean) {
        outer.setToolsHidden(isEmpty)
    }

    override fun onTouchStart() {
        outer.toolLayout.visibility = View.GONE
    }

    override fun onTouchEnd() {
        outer.toolLayout.visibility = View.VISIBLE
    }
}
