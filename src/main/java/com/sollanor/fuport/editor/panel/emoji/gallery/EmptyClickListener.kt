/*
 * Click listener that ignores every click; the gallery's banner uses it.
 */
package com.sollanor.fuport.editor.panel.emoji.gallery

import android.view.View

internal object EmptyClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
