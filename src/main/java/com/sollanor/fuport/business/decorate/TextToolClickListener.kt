/*
 * Text tool button that opens the text editor with a null argument, resets the save button, shows
 * the editor and reports a text event.
 */
package com.sollanor.fuport.business.decorate

import android.view.View

internal class TextToolClickListener(private val outer: BaseDecorateFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        outer.textLayout?.openTextEditor(null)
        outer.resetSaveButton()
        outer.showTextEditor()
        outer.reportEvent("text")
    }
}
